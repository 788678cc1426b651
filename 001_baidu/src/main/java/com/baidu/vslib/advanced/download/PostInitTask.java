/*
 * Posted by InitTask; it dispatches event 1, which refreshes notifications and calls
 * onAllTasksCleared on every listener.
 */
package com.baidu.vslib.advanced.download;

class PostInitTask implements Runnable {
    final InitTask parent;

    PostInitTask(final InitTask task) {
        this.parent = task;
    }

    @Override
    public void run() {
        DownloadManager2.dispatchTaskEvent(null, true, 1);
    }
}
