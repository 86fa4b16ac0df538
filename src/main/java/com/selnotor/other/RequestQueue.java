package com.selnotor.other;

/**
 * 请求队列: runs web-service tasks on the TaskPool's worker threads.
 */
public class RequestQueue {

	public static void add(BackgroundTask task, Object... args) {
		// Returns at once; the task runs on a pool worker thread.
		TaskPool.getInstance().execute(task, args);
	}
}
