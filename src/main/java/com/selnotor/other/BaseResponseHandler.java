package com.selnotor.other;

import android.os.Handler;
import android.os.Looper;

/**
 * A web-service task for RequestQueue: doInBackground runs on a worker thread, and its result is
 * handed to onResponse on the main thread.
 */
public abstract class BaseResponseHandler implements BackgroundTask {

	public abstract Object doInBackground(Object... params);

	/**
	 * Called on the main thread with doInBackground's result; the second argument is not used by
	 * this layer (null).
	 */
	public void onResponse(Object result, String response) {
	}

	@Override
	public Object execute(Object... params) {
		return doInBackground(params);
	}

	@Override
	public void handleResult(final Object result, WorkerThread workerThread) {
		// handleResult is called on the worker thread; posting to the main looper lets onResponse
		// touch views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onResponse(result, null);
			}
		});
	}
}
