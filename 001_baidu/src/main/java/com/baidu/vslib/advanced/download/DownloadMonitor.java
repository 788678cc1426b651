/*
 * Coordinates one download task with the DownloadThread that runMonitor starts. The thread reports
 * back through onThreadReady or markFinished, and runMonitor first polls for about four seconds,
 * then waits on this object until the expected number of reports arrive or the main download is
 * marked finished. A url match hands the reporting thread back to be resumed. Otherwise the
 * monitor either finishes the task itself or blocks on lock until running goes false and wakeUp is
 * called. The running flag on the task ensures a second runMonitor call does nothing while a run
 * is active.
 */
package com.baidu.vslib.advanced.download;

import android.content.Context;

import com.baidu.vslib.utils.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

public class DownloadMonitor {

    long startTime;

    Context context;

    /**
     * Written by the reporting thread in onThreadReady before the volatile downloadMatched, so
     * runMonitor sees this reference once it sees downloadMatched true.
     */
    volatile DownloadThread mainThread;

    String url;

    String TAG = "DownloadThreadMonitor";

    DownloadResInfo task;

    boolean stopRequested = false;

    volatile boolean mainFinished = false;

    volatile boolean downloadMatched = false;

    AtomicInteger notifyCount = new AtomicInteger();

    /**
     * Number of onThreadReady calls runMonitor waits for; runMonitor starts one DownloadThread,
     * and this stays 1.
     */
    int expectedCount = 1;

    /**
     * Separate monitor from this: awaitResourceRelease waits on it and wakeUp signals it,
     * independent of the count and finish wait on this.
     */
    Object lock = new Object();

    public DownloadMonitor(Context context, DownloadResInfo task) {
        this.context = context;
        this.task = task;
        // Creating a monitor counts as activity for the task.
        this.task.lastActiveTime = System.currentTimeMillis();
        this.url = this.task.getDownloadPath();
    }

    /**
     * 监控某一个资源是否已经下载完成
     */
    public void runMonitor() {
        // getAndSet is a one-shot guard: only the caller that flips running from false to true
        // starts a thread, and a call while running is already true returns at once.
        if (!task.running.getAndSet(true)) {
            new DownloadThread(context, this, task, url).start();
            startTime = System.currentTimeMillis();
            // Checks both flags about once a second until about four seconds have passed since
            // startTime, so the checks happen near 0, 1, 2 and 3 seconds.
            do {
                if ((downloadMatched) || (mainFinished)) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception sleepException) {
                }
            }
            while (System.currentTimeMillis() - startTime < 4000L);

            // A thread with a matching url reported in: its startSize becomes the task's start
            // size and it is resumed, and mainThread is cleared so the monitor keeps no reference
            // to it.
            if (downloadMatched) {
                task.setStartSize(mainThread.startSize);
                mainThread.resumeDownload();
                mainThread = null;
                return;
            }
            if (mainFinished) {
                DebugLog.info(TAG, "如果主下载线程已完成下载，或已下载完http头部，监控线程退出");
                // Blocks instead of returning, so runMonitor only returns after the task has
                // stopped running.
                awaitResourceRelease();
                return;
            }
            // Waits on this monitor until expectedCount threads have reported through
            // onThreadReady or markFinished is called; both of them notify under the same lock
            // that the condition is checked under.
            synchronized (this) {
                while ((notifyCount.get() != expectedCount) && (!mainFinished))
                    try {
                        wait();
                    } catch (Exception waitException) {
                    }
            }
            // Reached when the report came without a url match during polling, or with a match
            // that arrived after polling; state 491 is set first, and setState then refuses to
            // replace it with 193.
            if (notifyCount.get() == expectedCount) {
                task.setState(491);
                if (mainThread != null) {
                    mainThread.resumeDownload();
                } else {
                    // Clearing running lets a later runMonitor call pass the getAndSet guard
                    // again.
                    task.running.set(false);
                    DownloadManager2.notifyFinished(task.resource, true);
                }
            }else
            {
                awaitResourceRelease();
            }
            DebugLog.info(TAG, "监控主线程退出");
        }
    }

    /**
     * Blocks on lock until running becomes false; wakeUp must be called after that change.
     */
    private void awaitResourceRelease() {
        synchronized (lock) {
            while (task.running.get()) {
                try {
                    lock.wait();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 唤醒下载线程，恢复下载
     */
    public void wakeUp() {
        synchronized (lock) {
            try {
                lock.notify();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下载线程是否未完成
     */
    public Boolean isNotFinished() {
        synchronized (this) {
            return !mainFinished;
        }
    }

    /**
     * 标识下载线程已完成
     */
    public Boolean markFinished() {
        // Only the first call returns true and wakes runMonitor's wait; later calls return false
        // and change nothing.
        synchronized (this) {
            if (this.mainFinished)
                return false;
            this.mainFinished = true;
            this.notify();
            return true;
        }
    }

    public void onThreadReady(String threadUrl, DownloadThread thread)
    {
        // The url check is case-insensitive; a match is recorded before the count rises, so the
        // waiter sees both together.
        if (this.url.equalsIgnoreCase(threadUrl))
        {
            this.mainThread = thread;
            this.downloadMatched = true;
        }
        // The count rises under the same lock runMonitor checks it under, so the check cannot pass
        // and then miss this notify.
        synchronized (this) {
            this.notifyCount.incrementAndGet();
            notify();
            return;
        }
    }

}
