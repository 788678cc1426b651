/*
 * Clears the activity's download-dialog reference when a dialog button is pressed.
 */
package com.baidu.tv.bdlauncher;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final MainActvity activity;
	
	DialogDismissListener(MainActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Broadcast handlers test this field for null before touching the dialog, so clearing it
		// stops them updating a closed dialog.
		activity.downloadDialog = null;
	}
	
}
