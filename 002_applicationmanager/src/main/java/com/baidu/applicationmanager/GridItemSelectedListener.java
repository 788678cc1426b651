/*
 * rebuildPages() sets this as the selection listener of every page grid. Both callbacks return
 * without changing any state.
 */
package com.baidu.applicationmanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class GridItemSelectedListener implements OnItemSelectedListener {
	final AppListFragment fragment;

	GridItemSelectedListener(AppListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * onItemSelected() compares the selected view against this field, but nothing in this class
	 * assigns it, so it stays null.
	 */
	private View lastView = null;

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (view != null) {
			if (lastView == view) {
				return;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
