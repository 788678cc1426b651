/*
 * Runs on mainHandler for each notifyProgress call. It looks the task up again, since it may have
 * been removed in the meantime, and drops the update if it is gone. Otherwise it passes the byte
 * count to startDownload and reports progress to each listener.
 */
package com.baidu.vslib.advanced.download;

import android.util.Log;

import java.util.HashSet;

class ProgressNotifyTask implements Runnable {
    private final ResourceKey task;
    private final int bytes;

    ProgressNotifyTask(final ResourceKey task, int downloadedBytes) {
        this.task = task;
        this.bytes = downloadedBytes;
    }

    @Override
    public void run() {
        DownloadResInfo taskInfo = DownloadManager2.findTask(task);
        if (taskInfo == null) {
            return;
        }
        taskInfo.startDownload(DownloadManager2.context, bytes);
        // Listeners returning true are gathered here and removed after the loop, inside the
        // listeners lock, so the set is never changed while it is being iterated.
        HashSet<DownloadListener> stale = new HashSet<DownloadListener>();
        Log.e("download listeners", "count : " + DownloadManager2.listeners.size());
        synchronized (DownloadManager2.listeners) {
            for (DownloadListener listener : DownloadManager2.listeners) {
                if (listener.onProgressUpdated(taskInfo)) {
                    stale.add(listener);
                }
            }
            DownloadManager2.listeners.removeAll(stale);
        }
    }
}
