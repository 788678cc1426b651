/*
 * Holds a grid cell's icon and title views; AppGridAdapter stores it as the cell's tag so recycled
 * cells skip the view lookups.
 */
package com.baidu.applicationmanager;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
	ImageView icon;
	TextView title;
	final AppListFragment fragment;

	AppViewHolder(AppListFragment fragment) {
		super();
		this.fragment = fragment;
	}

}
