/*
 * Runs one download on parallelExecutor, but only if the task is still in state 190. A task whose
 * state changed while it was queued, for example through pauseTask or removeTask, is skipped.
 * Otherwise it sets state 192, runs DownloadMonitor.runMonitor on this thread, then calls
 * notifyFinished.
 */
package com.baidu.vslib.advanced.download;

final class DownloadWorkerTask extends BlockingTask {
    DownloadResInfo task;

    public DownloadWorkerTask(DownloadResInfo task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (task.getState() != 190) {
            return;
        }
        if (Thread.currentThread().getPriority() != Thread.MIN_PRIORITY) {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        }
        // Stores the downloaded byte count through setSpeed and the current time through
        // setTotalSize before monitoring starts.
        task.setSpeed(task.getDownloadedBytes());
        task.setTotalSize(System.currentTimeMillis());

        DownloadMonitor monitor = new DownloadMonitor(DownloadManager2.context, task);
        task.setState(192);
        monitor.runMonitor();
        DownloadManager2.notifyFinished(task.resource, true);
        BaseResource resource = task.resource;
        // firstTimeFromNetwork, which StartDownloadTask sets when a network resource requeues an
        // existing task, is cleared after this run.
        if (resource.isFromNetwork() && resource.firstTimeFromNetwork) {
            resource.firstTimeFromNetwork = false;
        }
    }
}
