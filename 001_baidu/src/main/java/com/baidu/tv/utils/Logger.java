/*
 * A thin wrapper over android.util.Log. Debug and info are dropped when LogConfig.enabled is
 * false, while both error variants always log.
 */
package com.baidu.tv.utils;

import android.util.Log;

public class Logger {

	public static final void debug(String tag, String msg) {
		if (LogConfig.enabled) {
			Log.d(tag, msg);
		}
	}

	public static final void info(String tag, String msg) {
		if (LogConfig.enabled) {
			Log.i(tag, msg);
		}
	}

	public static final void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static final void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
