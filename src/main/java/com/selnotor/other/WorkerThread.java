package com.selnotor.other;

/**
 * A pool thread: it waits for a task, runs BackgroundTask.execute off the main thread, hands the
 * result to handleResult and becomes idle (status 0) again.
 */
public class WorkerThread extends Thread {

	private static final int TYPE_IDLE = 10;
	static final int TYPE_REMOVE = 11;

	private final TaskListener listener;
	private BackgroundTask task;
	private Object[] args;
	private int status;
	private long lastActiveTime = System.currentTimeMillis();
	private boolean stopped;

	public WorkerThread(TaskListener listener) {
		this.listener = listener;
		// Daemon, so an idle worker never keeps the process alive.
		setDaemon(true);
	}

	public synchronized void setTask(BackgroundTask task, Object... args) {
		this.task = task;
		this.args = args;
		// Busy until the run loop sets 0. A failed task leaves it at 1, so it is never seen as
		// idle.
		status = 1;
		// Wakes run() if it is waiting for a task.
		notifyAll();
	}

	public synchronized BackgroundTask getTask() {
		return task;
	}

	/**
	 * 0 idle, 1 busy (or ended after a failed task).
	 */
	public synchronized int getStatus() {
		return status;
	}

	public synchronized long getLastActiveTime() {
		return lastActiveTime;
	}

	public synchronized void shutdown() {
		stopped = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			BackgroundTask current;
			Object[] params;
			synchronized (this) {
				while (task == null && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the worker the same way shutdown does.
						stopped = true;
					}
				}
				if (stopped) {
					return;
				}
				current = task;
				params = args;
			}
			int type = TYPE_IDLE;
			try {
				// Only RuntimeException is caught; an Error ends the thread without a state
				// report.
				current.handleResult(current.execute(params), this);
			} catch (RuntimeException e) {
				// A task that fails ends this worker; the pool removes it (type 11).
				Logger.error("WorkerThread", "task failed: " + e);
				type = TYPE_REMOVE;
			}
			synchronized (this) {
				task = null;
				args = null;
				lastActiveTime = System.currentTimeMillis();
				if (type == TYPE_REMOVE) {
					// Never idle again, so the pool does not hand it another task.
					stopped = true;
				} else {
					status = 0;
				}
			}
			// Outside this worker's lock: the pool's lock is taken here.
			listener.onStateChanged(this, type);
			if (type == TYPE_REMOVE) {
				return;
			}
		}
	}
}
