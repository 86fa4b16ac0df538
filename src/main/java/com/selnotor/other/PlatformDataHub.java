/*
 * Holds the platform's process-wide static settings and reads the server address from the app's
 * manifest meta-data.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 平台的静态数据：应用 id/key、注册得到的会话 id 或公钥，以及服务器地址
 */
public class PlatformDataHub {

	public static int sAppId;
	public static String sAppKey;
	/** 注册应答里的公钥；activity 重建时按 "key" 保存和恢复 */
	public static String sPublicKey;
	/** 注册应答里的会话 id */
	static byte[] sessionId;
	/** 注册请求 sign 字段的来源（包名加应用 key），DianJinPlatform.initialize 设置 */
	public static String signKey;
	/** 渠道，为空时请求里不带 */
	static String channel;

	public static void setAppId(int appId) {
		sAppId = appId;
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	/**
	 * 服务器地址：清单 application 的 meta-data "selnotor_server_url"，去掉末尾的 "/"；没有时返回 ""
	 */
	public static String getServerUrl(Context context) {
		String url = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				url = info.metaData.getString("selnotor_server_url");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("PlatformDataHub", "getServerUrl: " + e);
		}
		// A missing package or a missing key both give an empty string, so callers that append a
		// path get only that path.
		if (url == null) {
			return "";
		}
		// Strips every trailing slash, e.g. "a/b//" becomes "a/b", so appending "/register" gives
		// "a/b/register".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
