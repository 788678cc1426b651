package com.baidu.applicationmanager.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One app of the grid: its label, icon and package, taken from a launcher or home activity.
 */
public class AppInfo {
	private String label;
	private Drawable icon;
	private String packageName;

	/**
	 * Label and icon are read once here, so later changes to the app show only after load runs
	 * again.
	 */
	public void load(ResolveInfo ri, PackageManager pm) {
		label = ri.loadLabel(pm).toString();
		icon = ri.loadIcon(pm);
		packageName = ri.activityInfo.packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}
}
