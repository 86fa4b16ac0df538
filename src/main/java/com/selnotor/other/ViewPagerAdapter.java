/*
 * Serves a fixed array of views to a ViewPager, adding and removing the view at each position.
 * Each view is also its own page key. Titles are kept in parallel for callers, and no page state
 * is saved.
 */
package com.selnotor.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerAdapter extends PagerAdapter {

	private View[] views;
	private String[] titles;
	
	public ViewPagerAdapter(View[] views,String[] titles,Context context) {
		this.views = views;
		this.titles = titles;
	}
	
	public String[] getTitles() {
		return titles;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views[position]);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		// A null array gives zero pages instead of an exception.
		return views == null ? 0 : views.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views[position], 0);
		return views[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity check matches page to
		// view.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
