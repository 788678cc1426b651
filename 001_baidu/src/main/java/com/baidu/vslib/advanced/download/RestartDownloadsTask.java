/*
 * Runs on extraExecutor after InitTask loads the table. Every task in state 189 or in an error
 * state is resubmitted through startDownloadInternal, keeping its file and without priority, and
 * then restarting is cleared.
 */
package com.baidu.vslib.advanced.download;

class RestartDownloadsTask implements Runnable {
    @Override
    public void run() {
        if (DownloadManager2.downloadTasks == null) {
            return;
        }
        if (DownloadManager2.downloadTasks.size() == 0) {
            return;
        }
        for (DownloadResInfo task : DownloadManager2.downloadTasks.values()) {
            if (task.getState() == 189 || DownloadStatus.isError(task.getState())) {
                DownloadManager2.startDownloadInternal(task.resource, true, false);
            }
        }
        synchronized (DownloadManager2.restarting) {
            DownloadManager2.restarting = false;
        }
    }
}
