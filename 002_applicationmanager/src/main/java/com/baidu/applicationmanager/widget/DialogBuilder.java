/*
 * Collects one primary and one secondary option, each a string resource id and a click listener.
 * build() turns them into a MenuDialog whose button 0 is the primary, always enabled, and whose
 * button 1 is the secondary, enabled as set.
 */
package com.baidu.applicationmanager.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the menu of an app: a primary and a secondary option, the secondary one can be disabled.
 */
public class DialogBuilder {
	private final Context context;
	private int primaryText;
	private DialogInterface.OnClickListener primaryListener;
	private int secondaryText;
	private DialogInterface.OnClickListener secondaryListener;
	/**
	 * Starts true, so the secondary option is enabled unless setSecondaryEnabled(false) is called.
	 */
	private boolean secondaryEnabled = true;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public void addPrimaryOption(int textId, DialogInterface.OnClickListener listener) {
		primaryText = textId;
		primaryListener = listener;
	}

	public void addSecondaryOption(int textId, DialogInterface.OnClickListener listener) {
		secondaryText = textId;
		secondaryListener = listener;
	}

	public void setSecondaryEnabled(boolean enabled) {
		secondaryEnabled = enabled;
	}

	public MenuDialog build() {
		MenuDialog dialog = new MenuDialog(context);
		dialog.addOption(primaryText, primaryListener, true);
		dialog.addOption(secondaryText, secondaryListener, secondaryEnabled);
		return dialog;
	}
}
