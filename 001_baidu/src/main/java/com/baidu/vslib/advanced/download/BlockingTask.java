/*
 * Base Runnable whose signal wakes one thread waiting on lock. countTaskLimit calls it when it
 * refuses a task.
 */
package com.baidu.vslib.advanced.download;

public class BlockingTask implements Runnable {
    public Object lock = new Object();
    private Boolean signaled = false;
    @Override
    public void run() {
    }

    public void signal() {
        signaled = true;
        synchronized (lock) {
            lock.notify();
        }
    }
}
