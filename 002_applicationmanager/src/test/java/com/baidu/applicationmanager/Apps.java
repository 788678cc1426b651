package com.baidu.applicationmanager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The device side for Start and the tests: installed apps, starting the activity, waiting for loads. */
final class Apps {

	/** Installs an app with one activity that answers MAIN with the given category. */
	static void install(String pkg, String category, boolean system) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		pm.installPackage(pi);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// The label is the last part of the package name, for example app3 for com.example.app3.
		pm.addActivityIfNotPresent(main).nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		// Only this filter makes the activity appear in queries for MAIN with the category.
		pm.addIntentFilterForActivity(main, filter);
	}

	/** Removes an app that install() installed. */
	static void uninstall(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// This clears the filter that install() added, then removes the package.
		pm.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
		pm.removePackage(pkg);
	}

	/** Installs launcher apps com.example.app1..count, not system apps. */
	static void installLaunchers(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			install("com.example.app" + i, Intent.CATEGORY_LAUNCHER, false);
		}
	}

	/** Builds ApplicationListActivty with the given handle_type (null for none) and waits for its list. */
	static ActivityController<ApplicationListActivty> start(String handleType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationListActivty.class);
		if (handleType != null) {
			intent.putExtra("handle_type", handleType);
		}
		ActivityController<ApplicationListActivty> controller = Robolectric
				.buildActivity(ApplicationListActivty.class, intent).setup();
		// setup() runs through resume, but the list loads off the main thread, so the method waits
		// for it.
		loaded(fragment(controller.get()));
		return controller;
	}

	static AppListFragment fragment(ApplicationListActivty activity) {
		return (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Waits for the fragment's load (started or pending) to end, then runs the main looper. */
	static void loaded(AppListFragment fragment) throws Exception {
		// The loop polls for up to 3000 rounds of 10 ms, about 30 s, until an adapter exists and
		// no reload is pending.
		for (int i = 0; i < 3000 && (fragment.pagerAdapter == null || fragment.needReload); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// Entering the block waits for a loader thread that still holds the lock, so the final
		// idle sees its result.
		synchronized (fragment.lock) {
			// the load has posted its result
		}
		shadowOf(getMainLooper()).idle();
	}

	static GridView grid(AppListFragment fragment, int page) {
		// pageViews holds the page views in page order.
		return (GridView) ((View) fragment.pageViews.get(page)).findViewById(R.id.grid_view);
	}
}
