package com.baidu.applicationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when a package is added or removed; the fragment then reloads its list on its next resume.
 */
class PackageReceiver extends BroadcastReceiver {
	final AppListFragment fragment;

	PackageReceiver(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This only sets the flag, so any number of broadcasts before the next resume leave one
		// pending reload.
		fragment.needReload = true;
	}
}
