/*
 * Turns the ViewPager when D-pad left or right is pressed on an edge column of a two-row,
 * five-column page grid. It records the hovered row and the direction on the fragment, turns the
 * pager, selects the matching cell on the new page and asks focusView to reposition. Other keys,
 * key-up events, presses away from an edge and presses with no page to turn to all return false,
 * so the grid handles them itself.
 */
package com.baidu.applicationmanager;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.GridView;

class GridKeyListener implements OnKeyListener {
	final AppListFragment fragment;

	GridKeyListener(AppListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;

		// Every action except ACTION_UP is handled, so a press turns the page on key-down.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				GridView gridView = (GridView) view;
				int hoveringItem = gridView.getSelectedItemPosition();

				// Cells 0 to 4 form row 1 and cells 5 to 9 form row 2.
				fragment.focusRow = hoveringItem < 5 ? 1 : 2;
				fragment.focusDirection = -1;

				// The left edge is cells 0 and 5. For example, cell 5 on page 2 turns to page 1
				// and selects cell 9, the last cell of the second row.
				if (hoveringItem % 5 == 0) {
					if (fragment.viewPager.getCurrentItem() > 0) {
						int index = fragment.viewPager.getCurrentItem() - 1;
						fragment.viewPager.setCurrentItem(index);

						GridView curGridView = (GridView) ((View) fragment.pageViews
								.toArray()[index])
								.findViewById(R.id.grid_view);
						if (curGridView != null) {
							curGridView
									.setSelection(fragment.focusRow == 2 ? 9 : 4);
						}

						fragment.focusView.updatePosition();

						handled = true;
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				GridView gridView2 = (GridView) view;
				int hoveringItem2 = gridView2.getSelectedItemPosition();

				fragment.focusRow = hoveringItem2 < 5 ? 1 : 2;
				fragment.focusDirection = 1;

				// The right edge is cells 4 and 9. For example, cell 9 turns to the next page and
				// selects cell 5 if that grid has more than five children; otherwise it selects
				// cell 0, since a short last page may have only one row.
				if ((hoveringItem2+1) % 5 == 0) {
					// On the last page there is no next page, so the event is not handled and
					// falls through to the grid.
					if (fragment.viewPager.getCurrentItem() < fragment.pagerAdapter.getCount() - 1) {
						int index = fragment.viewPager.getCurrentItem() + 1;
						fragment.viewPager.setCurrentItem(index);

						GridView curGridView = (GridView) ((View) fragment.pageViews
								.toArray()[index])
								.findViewById(R.id.grid_view);
						if (curGridView != null) {
							curGridView.setSelection(fragment.focusRow == 2
									&& curGridView.getChildCount() > 5 ? 5 : 0);
						}

						fragment.focusView.updatePosition();

						handled = true;
					}
				}
				break;
			}
		}

		return handled;
	}

}
