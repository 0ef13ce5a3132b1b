/*
 * Pages a fixed list of InformationView views, one per category, where each page's view is also
 * its key object.
 */
package com.quarero.chamahushi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.chamahushi.ui.view.InformationView;

import java.util.List;

/**
 * 资讯每个分类一页 InformationView
 */
public class ViewPagerAdapter1 extends PagerAdapter {
    private List<InformationView> mViewList;
    /**
     * Can be set below the list size to show only the first pages. It must not exceed the list
     * size, or mViewList.get fails in instantiateItem.
     */
    private int mShowPageCount;

    public ViewPagerAdapter1(List<InformationView> viewList) {
        this.mViewList = viewList;
        mShowPageCount = viewList != null ? viewList.size() : 0;
    }

    public void setShowPageCount(int showPageCount) {
        this.mShowPageCount = showPageCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShowPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        InformationView view = mViewList.get(position);
        // A view can have only one parent, so destroyItem must remove a page before the same view
        // can be added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
