/*
 * Serves the fragment's prebuilt page views to the ViewPager by position. A view is added to the
 * container when its page is instantiated and removed when the page is destroyed. The adapter
 * keeps the fragment's pageViews list, so the page count follows that list's size.
 */
package com.baidu.applicationmanager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class AppPagerAdapter extends PagerAdapter {
	final AppListFragment fragment;

	private List views;

	public AppPagerAdapter(AppListFragment fragment, List views) {
		super();
		this.fragment = fragment;
		this.views = views;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes 85% of the pager's width.
		return 0.85f;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = ((View) views.get(position));
		container.addView(v);

		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((View) views.get(position)));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem() returns the view itself as the key, so an identity check matches a
		// page to its view.
		return view == object;
	}
}
