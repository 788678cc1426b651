/*
 * A static-only event reporter. It logs the event id and label at info level, then passes the
 * application context, id and label to an external static method.
 */
package com.baidu.tv.utils;

import com.baidu.tv.bdlauncher.MiniLauncherApplication;

import unnamed.AppContext;

public class MtjEventReporter {

    private static final String TAG = MtjEventReporter.class.getSimpleName();

    private MtjEventReporter() {
        // nothing
    }

    public static void reportEvent(String eventID, String label) {
        AppContext application = MiniLauncherApplication.getAppContext();
        Logger.info(TAG, "============enter onMtjEvent eventid=" + eventID + "====label=" + label);
        com.baidu.mobstat.a.a(application, eventID, label);
    }
}
