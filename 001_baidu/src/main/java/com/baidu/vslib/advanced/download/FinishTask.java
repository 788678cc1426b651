/*
 * Runs on mainHandler after notifyFinished. It saves the task, counts a success into
 * completedCount and stamps its modification time, then dispatches a state-changed event. If the
 * task was removed, findTask returns null and only the dispatch happens, with a null task.
 */
package com.baidu.vslib.advanced.download;

class FinishTask implements Runnable {
    private final ResourceKey task;

    FinishTask(final ResourceKey task) {
        this.task = task;
    }

    @Override
    public void run() {
        DownloadResInfo taskInfo = DownloadManager2.findTask(task);
        if (taskInfo != null) {
            DownloadResDatabase.getInstance(DownloadManager2.context).updateDownload(taskInfo);
            if (DownloadStatus.isSuccess(taskInfo.getState())) {
                DownloadManager2.completedCount = DownloadManager2.completedCount + 1;
                taskInfo.resource.setLastModifTime(System.currentTimeMillis());
            } else {
                DownloadStatus.isError(taskInfo.getState());
            }
        }
        DownloadManager2.dispatchTaskEvent(taskInfo, true, 0);
    }
}
