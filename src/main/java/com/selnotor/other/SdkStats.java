/*
 * Wraps the MobclickAgent analytics API: init starts it with an app key and channel, and onResume
 * and onPause pass the context on to its session tracking.
 */
package com.selnotor.other;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计：交给友盟 MobclickAgent
 */
public class SdkStats {

	public static void init(Context context, String appKey, String channel) {
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel));
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
