/*
 * Supplies download threads named "AsyncTask #n", with n counting up from 1 for each factory
 * instance.
 */
package com.baidu.vslib.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
    }
}
