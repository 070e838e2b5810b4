/*
 * Serves a fixed array of prebuilt views as ViewPager pages, with titles taken from a parallel
 * array. Each page is added to the container when instantiated and removed when destroyed. The
 * view itself is the key object, so isViewFromObject is a plain reference check.
 */
package com.evnelor.forestactivity.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以View为页面的ViewPager适配器：标签页宿主(任务、日志、通知、请假)共用
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final View[] pages;
	private final CharSequence[] titles;

	public ViewPagerAdapter(View[] pages, CharSequence[] titles) {
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is re-added each time, so it must have no parent at this point;
		// ViewGroup.addView throws if it still has one.
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages[position]);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexed with the page position, so titles must be at least as long as pages.
		return titles[position];
	}
}
