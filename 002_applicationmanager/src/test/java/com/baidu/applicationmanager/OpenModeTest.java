/*
 * Without handle_type, the grid lists every app answering MAIN with LAUNCHER or HOME, minus the
 * blacklisted package, ten per page. Clicking a cell starts that app: the test clicks the first
 * cell of page two and checks that the started intent targets the same package as appList entry
 * 10.
 */
package com.baidu.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.applicationmanager.model.AppInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenModeTest {

	@Test
	public void listsLauncherAndHomeAppsLessBlacklistInPagesOfTenAndOpensTheClickedOne() throws Exception {
		Apps.installLaunchers(10);
		Apps.install("com.example.home", Intent.CATEGORY_HOME, true);
		Apps.install("com.baidu.tv.bdlauncher", Intent.CATEGORY_HOME, true); // in the blacklist
		ApplicationListActivty activity = Apps.start(null).get();
		AppListFragment fragment = Apps.fragment(activity);

		Set<String> listed = new HashSet<String>();
		for (Object app : fragment.appList) {
			listed.add(((AppInfo) app).getPackageName());
		}
		Set<String> expected = new HashSet<String>(Arrays.asList("com.example.home"));
		for (int i = 1; i <= 10; i++) {
			expected.add("com.example.app" + i);
		}
		assertEquals(expected, listed); // nor the blacklisted manager itself
		assertEquals(activity.getString(R.string.my_app),
				((TextView) activity.findViewById(R.id.title)).getText().toString());
		// Eleven listed apps at ten per page give two pages, with the first one full.
		assertEquals(2, fragment.pagerAdapter.getCount());
		assertEquals(10, Apps.grid(fragment, 0).getCount());
		AppInfo first = (AppInfo) fragment.appList.get(0);
		// Each cell's title view shows the app's label.
		assertEquals(first.getLabel(), ((TextView) Apps.grid(fragment, 0).getChildAt(0)
				.findViewById(R.id.title)).getText().toString());

		fragment.viewPager.setCurrentItem(1);
		GridView page2 = Apps.grid(fragment, 1);
		page2.performItemClick(page2.getChildAt(0), 0, 0);
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		// A launcher app's intent names a component; a home-only app's intent names only its
		// package, so both forms are read.
		String pkg = started.getComponent() != null ? started.getComponent().getPackageName()
				: started.getPackage();
		// Page 1, cell 0 is list index 10 * 1 + 0 = 10.
		assertEquals(((AppInfo) fragment.appList.get(10)).getPackageName(), pkg);
	}
}
