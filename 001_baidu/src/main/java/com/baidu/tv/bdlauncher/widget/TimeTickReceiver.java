/*
 * A broadcast receiver that asks its TitleBar to resynchronize the clock on every broadcast it
 * receives, whatever the intent.
 */
package com.baidu.tv.bdlauncher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeTickReceiver extends BroadcastReceiver {
    
    TimeTickReceiver(TitleBar titleBar) {
        super();
        this.titleBar = titleBar;
    }
    
    final TitleBar titleBar;

    @Override
    public void onReceive(Context context, Intent intent) {
        titleBar.syncClock();
    }
    
}
