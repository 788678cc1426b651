/*
 * Rebuilds the fragment's app collections from the package manager on a background thread. While
 * holding fragment.lock, it empties appList and appMap, then resolves launcher activities and then
 * home activities. Any package in the list loaded from app_show_black_list.json is skipped, and
 * the rest are keyed by package name. A package found more than once therefore keeps only its
 * last-seen entry. Finally it copies the map's values into appList, clears needReload and posts
 * message 1 so ReloadHandler rebuilds the pages.
 */
package com.baidu.applicationmanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.baidu.applicationmanager.model.AppInfo;
import com.baidu.applicationmanager.util.BlackListLoader;

import java.util.Collection;
import java.util.List;

class AppLoadTask implements Runnable {
	final AppListFragment fragment;

	AppLoadTask(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		synchronized (fragment.lock) {
			if (fragment.appList.size() != 0)
				fragment.appList.clear();
			fragment.appMap.clear();

			List<String> blackList = BlackListLoader.load(fragment.context, "app_show_black_list.json");

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> launcherActivities = fragment.context.getPackageManager()
					.queryIntentActivities(mainIntent,
							PackageManager.GET_META_DATA);
			for (ResolveInfo ri : launcherActivities) {
				AppInfo info = new AppInfo();
				info.load(ri, fragment.context.getPackageManager());
				if (!blackList.contains(info.getPackageName())) {
					fragment.appMap.put(info.getPackageName(), info);
				}
			}

			Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> homeActivities = fragment.context.getPackageManager()
					.queryIntentActivities(homeIntent,
							PackageManager.GET_META_DATA);
			for (ResolveInfo ri : homeActivities) {
				AppInfo info = new AppInfo();
				info.load(ri, fragment.context.getPackageManager());

				if (!blackList.contains(info.getPackageName())) {
					fragment.appMap.put(info.getPackageName(), info);
				}
			}

			// copy to list
			for (AppInfo info : (Collection<AppInfo>) fragment.appMap.values()) {
				fragment.appList.add(info);
			}

			fragment.needReload = false;

			// reload pages
			fragment.reloadHandler.sendEmptyMessage(1);
		}
	}
}
