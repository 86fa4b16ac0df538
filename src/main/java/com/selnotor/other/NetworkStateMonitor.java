/*
 * Registers a connectivity-change receiver on the application context between start and stop. Both
 * methods are synchronized, and a second start, or a stop without a start, returns early.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 监听网络连接的变化（ConnectionReceiver）；网络断开时 ConnectionChangeTask 暂停全部下载。
 */
public class NetworkStateMonitor {

	private final Context context;
	private ConnectionReceiver receiver;
	/** stop() 之后为 true，尚未执行的 ConnectionChangeTask 不再处理 */
	volatile boolean stopped = true;

	public NetworkStateMonitor(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public synchronized void start() {
		if (receiver != null) {
			return;
		}
		stopped = false;
		receiver = new ConnectionReceiver(this);
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void stop() {
		if (receiver == null) {
			return;
		}
		stopped = true;
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The exception is logged and the reference is still cleared.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		receiver = null;
	}
}
