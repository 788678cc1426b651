/*
 * Thin wrappers over android.util.Log that write only when the enabled flag is set; the flag
 * starts false and nothing in this class sets it. Methods without a tag take one from the calling
 * class name, found through a stack trace. When showCaller is on, formatMessage prefixes each
 * message with the caller's thread, class, method and line.
 */
package com.baidu.vslib.utils;

import android.util.Log;

public class DebugLog {

    private static int logLevel = 1;
    private static boolean enabled = false;
    private static boolean showCaller = false;

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, formatMessage(message));
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(getCallerClassName(), formatMessage(message));
        }
    }

    public static void warn(String tag, String message, Throwable e) {
        if (enabled) {
            Log.w(tag, formatMessage(message), e);
        }

    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, formatMessage(message));
        }

    }

    public static void warn(String message) {
        if (enabled) {
            Log.w(getCallerClassName(), formatMessage(message));
        }

    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, formatMessage(message));
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(getCallerClassName(), formatMessage(message));
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, formatMessage(message));
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, formatMessage(message));
        }
    }

    /**
     * Trace index 0 is this method and index 1 is the public logging method, so index 2 names
     * their caller. For an inner class such as a.b.Outer$Inner the part after the first "$" is
     * returned, "Inner". Otherwise the last dot segment is returned, so
     * com.baidu.vslib.utils.MiscUtils gives "MiscUtils".
     */
    private static String getCallerClassName() {
        String callerClassName = new Throwable().fillInStackTrace().getStackTrace()[2].getClassName();
        if (callerClassName.contains("$")) {
            callerClassName = callerClassName.split("\\$")[1];
        } else if (callerClassName.contains(".")) {
            callerClassName = callerClassName.split("\\.")[callerClassName.split("\\.").length - 1];
        }
        return callerClassName;
    }

    private static String formatMessage(String message) {
        if (showCaller) {
            StackTraceElement traceElement = ((new Throwable()).fillInStackTrace()).getStackTrace()[2];
            String threadName = "Thread:" + Thread.currentThread().getName() + ",";
            String className = traceElement.getClassName();
            StringBuilder caller = new StringBuilder().append(className).append(":").append(traceElement.getMethodName());
            return "{" + threadName + caller.toString() + ":" + traceElement.getLineNumber() + "} - " + message;
        }
        return message;
    }

}
