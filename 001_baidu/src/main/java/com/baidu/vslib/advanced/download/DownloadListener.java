/*
 * Callbacks run on mainHandler's thread. Dispatch code in DownloadManager2 and ProgressNotifyTask
 * drops any listener that returns true.
 */
package com.baidu.vslib.advanced.download;

public interface DownloadListener {
    public void onAllTasksCleared();

    public boolean onProgressUpdated(DownloadResInfo taskInfo);

    public boolean onTaskStateChanged(DownloadResInfo taskInfo, boolean stateChangedOnly);
}
