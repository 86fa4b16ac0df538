package com.selnotor.other;

/**
 * 应用的安装/下载状态，以及宿主应用自己的包名（PublicKeyRequest 上报时用）。
 */
public class AppInstallStates {

	/** 宿主应用的包名，DianJinPlatform.initialize 时设置 */
	public static String packageName;

	/**
	 * ActionBar and AppListAdapter switch on these. A new constant falls into their default
	 * branches ("下载" and "未下载").
	 */
	public enum AppInstallState {
		APP_NOT_INSTALLED, // 未安装（未下载）
		APP_CAN_UPDATE, // 可升级
		APP_INSTALLED, // 已安装
		APP_DOWNLOAD_PAUSE, // 下载暂停
		APP_DOWNLOADED_NOT_INSTALL, // 已下载未安装
		APP_DOWNLOADING, // 下载中
		APP_DOWNLOAD_WAITING // 等待下载
	}
}
