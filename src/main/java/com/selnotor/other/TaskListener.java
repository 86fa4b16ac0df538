package com.selnotor.other;

/**
 * WorkerThread reports its state changes to the pool; type 11 means remove this worker.
 */
public interface TaskListener {

	/**
	 * Called outside the worker's lock, after its task and args are cleared.
	 */
	public void onStateChanged(WorkerThread worker, int type);
}
