/*
 * A no-op Runnable that countTaskLimit posts to mainHandler when it refuses a new task.
 */
package com.baidu.vslib.advanced.download;

class EmptyTask implements Runnable {
    @Override
    public void run() {
    }
}
