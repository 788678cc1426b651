/*
 * A Runnable that formats the current time as 24-hour HH:mm and writes it into the TitleBar's
 * clockView, so it has to run on the UI thread.
 */
package com.baidu.tv.bdlauncher.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class TimeUpdater implements Runnable {
    
    TimeUpdater(TitleBar titleBar) {
        this.titleBar = titleBar;
    }
    
    final TitleBar titleBar;

    @Override
    public void run() {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date = now.getTime();

        // HH counts hours from 0 to 23, so 9:05 pm shows as 21:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        titleBar.clockView.setText(dateFormat.format(date));
    }
    
}
