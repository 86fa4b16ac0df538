/*
 * Links a ViewPager to its title indicator and pages: scroll offsets move the indicator, and
 * selecting a page refreshes the page stored at that index.
 */
package com.selnotor.other;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.selnotor.activity.pager.ViewPagerTitleIndicator;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private ViewPagerTitleIndicator indicator;
	private SparseArray<AppPageView> pages = new SparseArray<AppPageView>();

	public PageChangeListener(SparseArray<AppPageView> pages,
			ViewPagerTitleIndicator indicator) {
		this.pages = pages;
		this.indicator = indicator;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 改变导航条位置
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		indicator.updatePosition(position, positionOffsetPixels);
	}

	/*
	 * 刷新当前显示页面数据
	 */
	@Override
	public void onPageSelected(int position) {
		// pages needs an entry for every selectable position, since SparseArray.get returns null
		// for a missing key.
		pages.get(position).refresh();
	}
}
