/*
 * Receives the pager's page events once rebuildPages() first installs an adapter. The two scroll
 * callbacks are empty, so only a page selection changes its state.
 */
package com.baidu.applicationmanager;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Records the last page selected via onPageSelected(). Nothing else reads currentPage.
 */
class PageChangeListener implements OnPageChangeListener {
	private int currentPage;
	final AppListFragment fragment;

	PageChangeListener(AppListFragment fragment) {
		super();
		this.fragment = fragment;
		currentPage = 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

}
