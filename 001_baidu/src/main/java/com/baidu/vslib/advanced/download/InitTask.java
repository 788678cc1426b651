/*
 * Runs on the thread started by init. On the first run it stores the context, loads the task table
 * from DownloadResDatabase, which makes isInitialized true, and queues restartTask on
 * extraExecutor. Every run then posts a PostInitTask, so listeners get an all-cleared event on
 * mainHandler's thread.
 */
package com.baidu.vslib.advanced.download;

import android.content.Context;

import com.baidu.vslib.utils.DebugLog;

class InitTask implements Runnable {
    private final Context context;

    InitTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        DebugLog.debug(DownloadManager2.TAG, "DownloadService2 init start");
        if (DownloadManager2.context == null) {
            DownloadManager2.context = context;
            DownloadManager2.downloadTasks = DownloadResDatabase.getInstance(DownloadManager2.context)
                    .queryDownloads();
            // The loaded downloads that were waiting or stopped by an error start again.
            DownloadManager2.extraExecutor.execute(DownloadManager2.restartTask);
        }
        DownloadManager2.mainHandler.post(new PostInitTask(this));
        DebugLog.debug(DownloadManager2.TAG, "DownloadService2 init end");
    }
}
