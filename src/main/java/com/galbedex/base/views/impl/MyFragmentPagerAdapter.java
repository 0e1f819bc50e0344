/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with optional tab
 * titles. The page count and each page come straight from the fragment list passed in. Titles come
 * from a parallel list read by the same index.
 */
package com.galbedex.base.views.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentsList;
    private List<String> titleList;
    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentsList) {
        super(fm);
        this.fragmentsList=fragmentsList;
    }

    public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentsList,List<String> titleList) {
        super(fm);
        this.fragmentsList=fragmentsList;
        this.titleList=titleList;
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list falls back to the superclass title. A non-empty list needs an
        // entry for every position, or get throws IndexOutOfBoundsException.
        if (titleList!=null&&!titleList.isEmpty())
            return titleList.get(position);
        return super.getPageTitle(position);
    }
}
