/*
 * Makes the remote's Enter and D-pad centre keys act like a click by forwarding them to the
 * activity's click listener.
 */
package com.baidu.tv.bdlauncher;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

	final MainActvity activity;
	
	EnterKeyListener(MainActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Only key-down counts, so one press fires one click rather than two.
		if ((keyCode == KeyEvent.KEYCODE_ENTER ||
			keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			&& event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.clickListener.onClick(v);
			return true;
		} else {
			// Other keys and key-up go unconsumed, so normal focus navigation still happens.
			return false;
		}
	}
	
}
