/*
 * Posted by notifyListeners; it calls onTaskStateChanged on each listener with the given flag. It
 * ignores each return value, so unlike dispatchToListeners it removes no listener.
 */
package com.baidu.vslib.advanced.download;

class ListenerNotifyTask implements Runnable {
    private final DownloadResInfo task;
    private final boolean stateChanged;

    ListenerNotifyTask(final DownloadResInfo taskInfo, final boolean stateChanged) {
        this.task = taskInfo;
        this.stateChanged = stateChanged;
    }

    @Override
    public void run() {
        for (DownloadListener listener : DownloadManager2.listeners) {
            listener.onTaskStateChanged(task, stateChanged);
        }
    }
}
