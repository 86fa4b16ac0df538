/*
 * Keeps a singleton pool of WorkerThreads that run BackgroundTasks. execute hands a task to an
 * idle worker or starts a new one, so the list itself has no cap. Workers report state changes
 * through the listener, which drops a worker reporting TYPE_REMOVE and trims expired idle workers
 * once the pool exceeds maxSize.
 */
package com.selnotor.other;

import java.util.LinkedList;

public class TaskPool {

	private static TaskPool instance;
	/**
	 * Trimming starts only above this size; idleTimeout is 3000 ms since a worker's last activity.
	 */
	private int maxSize = 3;
	private int idleTimeout = 3 * 1000;
	private ListenerImpl listener = new ListenerImpl();

	private LinkedList<WorkerThread> workers = new LinkedList<WorkerThread>();

	private TaskPool() {

	};

	/**
	 * 线程池单例
	 */
	public synchronized static TaskPool getInstance() {
		if (instance == null) {
			instance = new TaskPool();
		}
		return instance;
	}

	public synchronized WorkerThread execute(BackgroundTask task, Object... args) {
		if (task == null) {
			throw new IllegalArgumentException("任务不能为null");
		}

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A new worker gets its task before start; a reused one just receives it.
		WorkerThread worker = findIdleWorker();
		if (worker == null) {
			worker = new WorkerThread(listener);
			workers.add(worker);
			worker.setTask(task, args);
			worker.start();
		} else {
			worker.setTask(task, args);
		}
		return worker;
	}

	/**
	 * 查找没有任务且状态为0的线程
	 * @return WorkerThread 
	 */
	private WorkerThread findIdleWorker() {
		for (WorkerThread worker : workers) {
			if (worker.getTask() == null && worker.getStatus() == 0) {
				return worker;
			}
		}
		return null;
	}

	private void trimPool(WorkerThread worker, int type) {
		// The pool monitor, as in execute, so the two never touch workers at the same time.
		synchronized (this) {
			if (type == WorkerThread.TYPE_REMOVE) {
				workers.remove(worker);
			}
			/**
			 * 删除闲置线程
			 */
			if (workers.size() > maxSize) {
				// The loop walks from the tail, so removals do not shift the indexes still to
				// visit. For example, with five expired idle workers and maxSize 3, it removes
				// indexes 4, 3 and 2, then stops at size 2.
				for (int i = workers.size() - 1; i > 0; i--) {
					WorkerThread w = workers.get(i);
					if (w.getStatus() == 0 && isExpired(w)) {
						w.shutdown();
						workers.remove(w);
					}
					if (workers.size() < maxSize) {
						break;
					}
				}
			}
		}
	}

	private boolean isExpired(WorkerThread worker) {
		return System.currentTimeMillis() - worker.getLastActiveTime() > idleTimeout;
	}

	private class ListenerImpl implements TaskListener {

		@Override
		public void onStateChanged(WorkerThread worker, int type) {
			trimPool(worker, type);
		}
	}
}
