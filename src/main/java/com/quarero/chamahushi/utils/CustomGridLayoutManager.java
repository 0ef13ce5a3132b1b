/*
 * A GridLayoutManager whose vertical scrolling can be switched off at run time, while everything
 * else stays as in the superclass.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可以禁止竖向滑动的GridLayoutManager
 */
public class CustomGridLayoutManager extends GridLayoutManager {

	/**
	 * Starts true, so the grid scrolls normally until setScrollEnabled(false) is called.
	 */
	private boolean isScrollEnabled = true;

	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public void setScrollEnabled(boolean flag) {
		this.isScrollEnabled = flag;
	}

	@Override
	public boolean canScrollVertically() {
		// Both conditions must hold, so enabling never makes a grid scroll in a direction the
		// superclass refuses.
		return isScrollEnabled && super.canScrollVertically();
	}
}
