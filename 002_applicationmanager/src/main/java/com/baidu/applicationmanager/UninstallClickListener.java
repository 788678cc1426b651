/*
 * Handles the menu's uninstall option: asks AppOperations to uninstall the captured app's package
 * through the host activity, records that package in the fragment's pendingPackage, and dismisses
 * the dialog.
 */
package com.baidu.applicationmanager;

import android.content.DialogInterface;

import com.baidu.applicationmanager.model.AppInfo;
import com.baidu.applicationmanager.util.AppOperations;

class UninstallClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AppListFragment fragment;

	UninstallClickListener(AppListFragment fragment, AppInfo app) {
		super();
		this.fragment = fragment;
		this.app = app;
	}

	private final AppInfo app;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppOperations.uninstallApp(fragment.getActivity(),
				app.getPackageName());
		fragment.pendingPackage = app.getPackageName();
		dialog.dismiss();
	}
}
