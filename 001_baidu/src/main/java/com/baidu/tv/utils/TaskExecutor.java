package com.baidu.tv.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, where they may change views.
 */
public class TaskExecutor {

	public static void execute(Runnable task) {
		// post always queues the task, so it runs later, even when execute is called on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(task);
	}

}
