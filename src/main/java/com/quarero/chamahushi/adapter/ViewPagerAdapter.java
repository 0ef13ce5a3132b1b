/*
 * Serves the home screen's tab fragments to a ViewPager from the list given through setList.
 */
package com.quarero.chamahushi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页各个标签页的 Fragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // There are zero pages until setList is called, so the pager does not ask getItem for a
        // page of a null list.
        return mList != null ? mList.size() : 0;
    }
}
