package com.baidu.applicationmanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with one button per option, top to bottom; a click hands the dialog and the option's
 * index to the option's listener.
 */
public class MenuDialog extends Dialog {
	private final LinearLayout layout;

	MenuDialog(Context context) {
		super(context);
		// This must come before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
	}

	void addOption(int textId, final DialogInterface.OnClickListener listener, boolean enabled) {
		// The child count before adding is the index, so options number 0, 1, … in the order they
		// are added.
		final int which = layout.getChildCount();
		Button button = new Button(getContext());
		button.setText(textId);
		button.setEnabled(enabled);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here, so any listener that wants it closed must do
				// so.
				listener.onClick(MenuDialog.this, which);
			}
		});
		layout.addView(button);
	}
}
