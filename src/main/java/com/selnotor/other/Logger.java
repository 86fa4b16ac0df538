/*
 * Sends each level to the matching android.util.Log call, with log going to verbose.
 * String.valueOf turns a null message into the text "null".
 */
package com.selnotor.other;

import android.util.Log;

/**
 * 日志工具：所有方法都是 (tag, msg)，交给 android.util.Log
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
