/*
 * Runnable that shows a custom toast with the stored message when run; ToastUtils posts it to the
 * main thread.
 */
package com.baidu.vslib.utils;

import android.content.Context;

import unnamed.CustomToast;

class ToastTask implements Runnable {

    private final Context context;
    private final String message;
    ToastTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }
    @Override
    public void run() {
        CustomToast.makeText(context, message).show();
    }

}
