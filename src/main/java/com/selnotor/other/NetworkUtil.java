package com.selnotor.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

/**
 * 网络状态工具类, from ConnectivityManager's active network.
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both count as offline in the methods below.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型: "wifi", "mobile", or "none" without a connection.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Every connected type other than wifi, such as ethernet, reports "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * A mobile connection with a system proxy (e.g. cmwap) goes through that proxy; wifi never does.
	 */
	public static boolean shouldUseProxy(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		// Proxy.getDefaultPort is -1 when no proxy is set, so both host and port are required.
		return !TextUtils.isEmpty(Proxy.getDefaultHost()) && Proxy.getDefaultPort() > 0;
	}
}
