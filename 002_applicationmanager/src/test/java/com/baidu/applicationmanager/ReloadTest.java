/*
 * Starts with 11 launcher apps on two pages, removes two, adds one, and sends the package
 * broadcasts. After a pause and resume the fragment reloads, and the one remaining page shows
 * exactly the ten current apps.
 */
package com.baidu.applicationmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.baidu.applicationmanager.model.AppInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReloadTest {

	@Test
	public void listReloadsOnResumeAfterPackagesWereRemovedAndAdded() throws Exception {
		Apps.installLaunchers(11);
		ActivityController<ApplicationListActivty> controller = Apps.start(null);
		ApplicationListActivty activity = controller.get();
		AppListFragment fragment = Apps.fragment(activity);
		// Eleven apps at ten per page give two pages.
		assertEquals(2, fragment.pagerAdapter.getCount());

		for (String pkg : new String[] { "com.example.app1", "com.example.app2" }) {
			Apps.uninstall(pkg);
			// Each broadcast reaches PackageReceiver, which only flags the fragment for reload.
			activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		}
		Apps.install("com.example.added", Intent.CATEGORY_LAUNCHER, false);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		// Idling delivers the queued broadcasts on the main looper.
		shadowOf(getMainLooper()).idle();
		// The reload runs on resume, so the list stays as it was until this call.
		controller.pause().resume();
		Apps.loaded(fragment);

		// 11 - 2 + 1 = 10 apps now fit on one page.
		assertEquals(1, fragment.pagerAdapter.getCount());
		GridView grid = Apps.grid(fragment, 0);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			shown.add(((AppInfo) grid.getItemAtPosition(i)).getPackageName());
		}
		Set<String> expected = new HashSet<String>();
		for (int i = 3; i <= 11; i++) {
			expected.add("com.example.app" + i);
		}
		expected.add("com.example.added");
		assertEquals(expected, shown);
	}
}
