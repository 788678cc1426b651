/*
 * Handles the menu's open option: launches the app captured when the menu was built, using the
 * application context, then dismisses the dialog.
 */
package com.baidu.applicationmanager;

import android.content.DialogInterface;

import com.baidu.applicationmanager.model.AppInfo;
import com.baidu.applicationmanager.util.AppOperations;

class OpenAppClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AppListFragment fragment;

	OpenAppClickListener(AppListFragment fragment, AppInfo app) {
		super();
		this.fragment = fragment;
		this.app = app;
	}

	private final AppInfo app;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppOperations.openApp(fragment.getActivity().getApplicationContext(), app);
		dialog.dismiss();
	}

}
