/*
 * Runs on the single-thread downloadExecutor and turns a resource into a running download. A
 * matching task is left alone if isRetryable is true and is otherwise reused. Without a match, a
 * new DownloadResInfo gets an id and a networkType from checkSpaceFor and is added to both the
 * table and the database. The task is then set to control 0 and state 190, handed to
 * parallelExecutor as a DownloadWorkerTask, and notifyFinished saves it and tells listeners.
 */
package com.baidu.vslib.advanced.download;

import com.baidu.vslib.utils.DebugLog;

import java.io.File;

final class StartDownloadTask extends BlockingTask {
    BaseResource resource;
    int priority;
    boolean keepFile;

    public StartDownloadTask(BaseResource resource, boolean keepFile, int priority) {
        this.resource = resource;
        this.priority = priority;
        this.keepFile = keepFile;
    }

    @Override
    public void run() {
        DebugLog.debug(DownloadManager2.TAG, "PreDownloadThread in");
        DownloadResInfo existingTask = DownloadManager2.findTask(resource);
        if (existingTask != null) {
            synchronized (existingTask) {
                if (existingTask.isRetryable()) {
                    return;
                }
                existingTask.markWaiting();
            }
        }
        if (existingTask == null) {
            // When the table is full, canStartNewTask signals this task and the request ends
            // without any record being created.
            if (!DownloadManager2.canStartNewTask(this)) {
                return;
            }
            existingTask = new DownloadResInfo();
            // Records which destination had room: 0 for external, 1 for cache, -1 for neither. The
            // remaining-bytes sums group tasks by this value.
            existingTask.networkType = DownloadManager2.checkSpaceFor(resource);
            existingTask.resource = resource;
            existingTask.resource.setLastModifTime(System.currentTimeMillis());

            // double check existance
            if (DownloadManager2.findTask(resource) != null) {
                // task exists, so we returned
                return;
            }
            // The id is taken and the task stored in both table and database under one lock. Ids
            // therefore stay in step with nextTaskId's scan of the table.
            synchronized(DownloadManager2.downloadTasks) {
                existingTask.taskId = DownloadManager2.nextTaskId();
                // The resource carries the same id as its task.
                existingTask.resource.mId = existingTask.taskId;
                DownloadManager2.downloadTasks.put(existingTask.resource, existingTask);
                DownloadResDatabase.getInstance(DownloadManager2.context).insertDownload(existingTask);
            }
        } else {
            // A network resource that differs from the stored one sets the stored resource's
            // firstTimeFromNetwork, which DownloadWorkerTask clears after its run.
            if (resource.isFromNetwork() && existingTask.resource != resource) {
                existingTask.resource.firstTimeFromNetwork = true;
            }
            DownloadResDatabase.getInstance(DownloadManager2.context).updateDownload(existingTask);
        }
        // keepFile false deletes the partial file and zeroes progress before restarting.
        if (!keepFile) {
            if (existingTask.getSavedPath() != null) {
                File packageFile = new File(existingTask.getSavedPath());
                if (packageFile.exists()) {
                    packageFile.delete();
                }
            }
            existingTask.startDownload(DownloadManager2.context, 0);
            existingTask.resource.setLastModifTime(System.currentTimeMillis());
            existingTask.setSavedPath("");
        }
        // Control and state are reset last, so DownloadWorkerTask, which runs only tasks in state
        // 190, takes this one even after a pause had set control 1 and state 193.
        existingTask.control = 0;
        existingTask.setState(190);
        DownloadManager2.parallelExecutor.execute(new DownloadWorkerTask(existingTask));
        DownloadManager2.notifyFinished(existingTask.resource, true);
    }
}
