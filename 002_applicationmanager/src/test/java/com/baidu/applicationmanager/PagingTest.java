/*
 * Uses 16 apps over two pages to check D-pad paging. Right at a row's last cell turns to the same
 * row of the next page, and left turns back. The focus frame's translation matches the selected
 * cell's offset inside the frame's parent. Moves between inner cells stay on the page. The
 * expected cells imply rows of five, so cells 4 and 9 end the first and second rows.
 */
package com.baidu.applicationmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
	private ApplicationListActivty activity;
	private AppListFragment fragment;

	private void select(int page, int cell) {
		GridView grid = Apps.grid(fragment, page);
		grid.requestFocus();
		grid.setSelection(cell);
		// Idling one second of looper time lets posted work and delayed page changes run before
		// the next step.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Presses the key; then the page and the selected cell of the focused grid must be as given. */
	private void press(int keyCode, int page, int cell) {
		// Both down and up go through the activity, as a remote's key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(page, fragment.viewPager.getCurrentItem());
		GridView grid = Apps.grid(fragment, page);
		assertTrue(grid.hasFocus());
		assertEquals(cell, grid.getSelectedItemPosition());
	}

	@Test
	public void edgeKeysTurnThePageOnTheSameRowAndTheFocusFrameFollowsWhileInnerCellsStayOnThePage()
			throws Exception {
		// a TV box is driven by keys, not touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Apps.installLaunchers(16);
		activity = Apps.start(null).get();
		fragment = Apps.fragment(activity);
		select(0, 4);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 1, 0);

		int[] cell = new int[2];
		int[] root = new int[2];
		Apps.grid(fragment, 1).getSelectedView().getLocationInWindow(cell);
		((View) fragment.focusView.getParent()).getLocationInWindow(root);
		// Translations are floats, so half a pixel of tolerance is allowed.
		assertEquals(cell[0] - root[0], fragment.focusView.getTranslationX(), 0.5f);
		assertEquals(cell[1] - root[1], fragment.focusView.getTranslationY(), 0.5f);

		press(KeyEvent.KEYCODE_DPAD_LEFT, 0, 4);

		// The second row turns to the second row; the cells inside a page stay on it.
		select(0, 9);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 1, 5);
		press(KeyEvent.KEYCODE_DPAD_LEFT, 0, 9);
		// Left from 9 and then right from 8 move within the second row without turning the page.
		press(KeyEvent.KEYCODE_DPAD_LEFT, 0, 8);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 9);
	}
}
