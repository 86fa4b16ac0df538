/*
 * Reads receiver.monitor.stopped and the current network state when the task runs, not when it was
 * queued.
 */
package com.selnotor.other;

import android.content.Context;

/**
 * 处理一次网络变化（在 BackgroundExecutor 上）：没有网络时让下载服务暂停全部下载（type 7），
 * 并把下载中和等待中的应用标为暂停。
 */
class ConnectionChangeTask implements Runnable {

	private final ConnectionReceiver receiver;
	private final Context context;

	ConnectionChangeTask(ConnectionReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		// If the connection is back before this runs, or the monitor is stopped, downloads are
		// left untouched.
		if (receiver.monitor.stopped || NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		Logger.debug("NetworkStateMonitor", "network lost, pausing downloads");
		DownloadController.pauseAllDownloads(context);
		AppManager.getInstance().pauseDownloads();
	}
}
