/*
 * Pages a fixed list of fragments, one per tab, and takes each page title from a parallel list of
 * strings when that list is given and not empty; otherwise it uses the pager's default title.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private List<String> titles;

	public FragmentTabPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	public FragmentTabPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public FragmentTabPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles list is used only when non-empty and must then have an entry for each
		// fragment position.
		if (titles != null && !titles.isEmpty()) {
			return titles.get(position);
		}
		return super.getPageTitle(position);
	}
}
