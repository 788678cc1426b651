/*
 * Returns focus to the view the activity last remembered, once, after the next layout pass.
 */
package com.baidu.tv.bdlauncher;

import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.tv.utils.Logger;

class FocusRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final MainActvity activity;
	
	FocusRestoreListener(MainActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removing itself first makes this one-shot; later layout passes would otherwise keep
		// pulling focus back.
		activity.mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		final View lastFocus = activity.findViewById(activity.lastFocusedViewId);
		// When no view carries the stored id, focus is left as it is.
		if (lastFocus != null) {
			lastFocus.clearFocus();
			Logger.debug("MiniLauncher", "restoreFocusStatus.id = " + lastFocus.getId());
			lastFocus.requestFocus();
		}
	}
	
}
