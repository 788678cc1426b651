/*
 * Shows a custom toast at once when called on the main thread. From any other thread it posts a
 * ToastTask to a Handler on the main looper, so callers can use it from any thread.
 */
package com.baidu.vslib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import unnamed.CustomToast;

/**
 * Shows toasts on the main thread.
 */
public class ToastUtils {

    public static void showToast(Context context, String message, int duration) {
        Looper mainLooper = Looper.getMainLooper();
        // Compares threads rather than loopers, so the check works from threads that have no
        // looper of their own.
        if (Thread.currentThread() == mainLooper.getThread()) {
            CustomToast.makeText(context, message).show();
        } else {
            // Posting returns at once, and the toast appears only when the main thread reaches the
            // task.
            new Handler(Looper.getMainLooper()).post(new ToastTask(context, message));
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

}
