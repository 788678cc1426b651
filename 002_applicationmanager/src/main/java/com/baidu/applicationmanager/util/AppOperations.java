package com.baidu.applicationmanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.applicationmanager.model.AppInfo;

/**
 * Opens and uninstalls apps through the system.
 */
public class AppOperations {

	/**
	 * Starts the app's launcher activity, or its home activity when it has no launcher one.
	 */
	public static void openApp(Context context, AppInfo app) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		// An app with no launcher activity, such as a home app, gets a MAIN/HOME intent limited to
		// its package.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setPackage(app.getPackageName());
		}
		// The context need not be an activity, and starting an activity from a non-activity
		// context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * System apps cannot be uninstalled, nor can a package that is not installed.
	 */
	public static boolean canUninstall(Context context, String packageName) {
		try {
			// Flags 0 are enough, since only ApplicationInfo.flags is read.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks the system to delete the package; the system shows its own confirmation.
	 */
	public static void uninstallApp(Context context, String packageName) {
		// This returns at once, and the outcome is not reported back here.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}
}
