/*
 * Turns message 1 from AppLoadTask into a rebuildPages() call; every message, whatever its code,
 * then goes on to the base Handler's handleMessage().
 */
package com.baidu.applicationmanager;

import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
	final AppListFragment fragment;

	ReloadHandler(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.rebuildPages();
			break;
		}

		super.handleMessage(msg);
	}
}
