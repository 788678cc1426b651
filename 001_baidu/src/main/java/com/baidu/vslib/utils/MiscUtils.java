/*
 * Miscellaneous helpers: string emptiness checks, short toasts, readable byte sizes and a network
 * check. File copy and move run cp or mv in a shell through DeviceUtils, with each path
 * single-quoted.
 */
package com.baidu.vslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import java.io.File;

public class MiscUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isEmpty(String str) {
        return !isNotEmpty(str);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String formatSize(double size) {
        String[] SIZE_UNIT = new String[] { "B", "KB", "MB", "GB", "TB" };
        int unitLen = SIZE_UNIT.length;
        int index = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. 1536 gives
        // "1.50KB", 1048576 gives "1.00MB", and larger values stay in TB. The format follows the
        // default locale, so some locales print a comma.
        while (size >= 1024 && index < unitLen - 1) {
            size = size / 1024;
            index++;
        }
        return String.format("%.2f%s", size, SIZE_UNIT[index]);
    }

    public static String getClassSimpleName(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network.
        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
    }

    public static void copyFile(String src, String dst) {
        File dstFile = new File(dst);
        // The destination is deleted before the copy, so a failed copy leaves no destination file
        // at all.
        if (dstFile.exists()) { // delete destination file if exists
            dstFile.delete();
        }
        try {
            String cmd = "cp " + shellQuote(src) + " " + shellQuote(dst);
            // The command runs in a shell; failures are not reported.
            DeviceUtils.execShellCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moveFile(String src, String dst) {
        try {
            String cmd = "mv " + shellQuote(src) + " " + shellQuote(dst);
            DeviceUtils.execShellCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /** Wraps an argument in single quotes so the shell takes it literally. */
    private static String shellQuote(String arg) {
        // Each embedded quote becomes '\'' (close the quote, add an escaped quote, reopen), so
        // it's becomes 'it'\''s'. A null argument becomes 'null'.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
}
