/*
 * Gives empty bodies for all three ViewPager page-change callbacks, so a subclass overrides only
 * the callbacks it needs.
 */
package com.galbedex.base.views.widget.simplelistener;

import android.support.v4.view.ViewPager;

public abstract class SimpleOnPagerChangeListener implements ViewPager.OnPageChangeListener {
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
