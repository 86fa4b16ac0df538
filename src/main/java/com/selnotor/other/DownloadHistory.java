/*
 * Stores boolean flags in one private SharedPreferences file under "url:" and "package:" keys; add
 * is called for a finished download, and hasDownloadedBefore accepts a match on either key.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selnotor.DianJinPlatform;

/**
 * 记住从推广墙下载过的应用（下载地址和包名），重启后仍然有效。
 */
class DownloadHistory {

	private static final String PREFS_NAME = "selnotor_download_history";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 记下一个下载完成的地址，以及已知的该应用的包名 */
	static void add(Context context, String url) {
		SharedPreferences.Editor editor = prefs(context).edit().putBoolean("url:" + url, true);
		// The package key is written only when AppManager already knows an AppInfo for this url
		// and its package name is not empty.
		AppInfo info = AppManager.getInstance().getDownloadBeanByUrl(url);
		if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
			editor.putBoolean("package:" + info.getPackageName(), true);
		}
		editor.commit();
	}

	/** 该应用以前是否从推广墙下载过（按下载地址或包名） */
	static boolean hasDownloadedBefore(AppInfo info) {
		// Reads the platform's static context, so until that is set every app reports false.
		Context context = DianJinPlatform.sContext;
		if (context == null || info == null) {
			return false;
		}
		SharedPreferences prefs = prefs(context);
		return prefs.contains("url:" + info.getDownloadUrl())
				|| (!TextUtils.isEmpty(info.getPackageName()) && prefs.contains("package:" + info.getPackageName()));
	}
}
