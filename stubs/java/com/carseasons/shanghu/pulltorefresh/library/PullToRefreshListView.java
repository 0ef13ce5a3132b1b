// Stand-in for Android-PullToRefresh (renamed copy): pull-to-refresh around a plain ListView.
// No loading rows are added to the list, so item positions are adapter positions.
package com.carseasons.shanghu.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider and so on) go to the inner list; its id does not.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        if (lv.getCount() == 0 || lv.getChildCount() == 0) {
            return true;
        }
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        if (lv.getCount() == 0 || lv.getChildCount() == 0) {
            return true;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return lv.getLastVisiblePosition() == lv.getCount() - 1
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
