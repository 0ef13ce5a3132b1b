/*
 * Makes a GridView as tall as all of its rows, measuring only the first item of each row and
 * adding the vertical spacing between rows.
 */
package com.quarero.chamahushi.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtils {

	/**
	 * 按每行第一个子项的高度算出GridView的总高度(放在ScrollView里时用)
	 */
	public static void setGridViewHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int numColumns = Math.max(1, gridView.getNumColumns());
		int totalHeight = 0;
		int rows = 0;
		// Stepping by numColumns visits one item per row. Example: 7 items in 3 columns measure
		// items 0, 3 and 6, which gives 3 rows.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			// Specs of 0 are UNSPECIFIED, so each item reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Spacing only goes between rows: 3 rows add 2 spacings, and an empty adapter gives height
		// 0.
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(0, rows - 1);
		gridView.setLayoutParams(params);
	}
}
