/*
 * In manager mode (handle_type "manager_app"), a click on a grid cell opens a menu with open and
 * uninstall options. The test checks that a system app's uninstall option is disabled. It checks
 * that uninstalling another app starts ACTION_DELETE for its package and closes the menu. It also
 * checks that a new "open_app" intent closes an open menu and switches the title.
 */
package com.baidu.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.applicationmanager.model.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagerModeTest {

	/**
	 * Clicks a cell of the first page; the menu is then the latest dialog Robolectric saw shown.
	 */
	private static Dialog clickCell(AppListFragment fragment, int cell) {
		GridView grid = Apps.grid(fragment, 0);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return ShadowDialog.getLatestDialog();
	}

	private static View option(Dialog menu, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the menu's buttons by their visible text; if none matches, found.get(0) throws and
		// the test fails.
		menu.getWindow().getDecorView().findViewsWithText(found, menu.getContext().getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void menuUninstallsExceptSystemAppsAndNewIntentSwitchesModeAndClosesMenu() throws Exception {
		Apps.installLaunchers(2);
		Apps.install("com.example.system", Intent.CATEGORY_LAUNCHER, true);
		ActivityController<ApplicationListActivty> controller = Apps.start("manager_app");
		ApplicationListActivty activity = controller.get();
		AppListFragment fragment = Apps.fragment(activity);
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals(activity.getString(R.string.manager_app), title.getText().toString());

		// A system app can be opened but not uninstalled.
		int system = 0;
		// The list order is not assumed, so the system app's index is searched for.
		while (!((AppInfo) fragment.appList.get(system)).getPackageName().equals("com.example.system")) {
			system++;
		}
		Dialog menu = clickCell(fragment, system);
		assertTrue(option(menu, R.string.open_app).isEnabled());
		assertFalse(option(menu, R.string.uninstall_app).isEnabled());
		menu.dismiss();

		// With three apps on the first page, this picks a different cell; for example, system at 2
		// gives 0.
		int other = (system + 1) % 3;
		menu = clickCell(fragment, other);
		assertTrue(menu.isShowing());
		assertTrue(option(menu, R.string.open_app).isEnabled());
		option(menu, R.string.uninstall_app).performClick();
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + ((AppInfo) fragment.appList.get(other)).getPackageName(),
				delete.getDataString());
		assertFalse(menu.isShowing());

		menu = clickCell(fragment, 0);
		// newIntent delivers the intent to the running activity, as a second launch would.
		controller.newIntent(new Intent().putExtra("handle_type", "open_app"));
		assertFalse(menu.isShowing());
		assertEquals(activity.getString(R.string.my_app), title.getText().toString());
	}
}
