/*
 * Serves the main screen's pages, one fragment per array slot. The array starts empty, so the
 * pager shows no pages until setDate supplies fragments.
 */
package com.dalrifen.eschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 主界面的Fragment适配器
 */
public class MyFragmentContentAdapter extends FragmentPagerAdapter {
    private Fragment[] mFragments = new Fragment[0];

    public MyFragmentContentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDate(Fragment[] fragments) {
        // The array is kept by reference; notifying makes the pager count the pages again.
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
