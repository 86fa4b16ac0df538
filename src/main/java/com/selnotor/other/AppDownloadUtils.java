/*
 * Keeps the offer wall's app lists in a static map keyed by list id. It reconciles their AppInfo
 * objects with AppManager's download records and with the installed packages. init copies state
 * and progress from any record with the same url, then makes the list object itself the record, so
 * later updates to the record change what the wall shows. syncStates also checks installed
 * packages. syncState does both steps for a single object without making it the record.
 */
package com.selnotor.other;

import android.content.Context;

import com.selnotor.other.AppInstallStates.AppInstallState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推广墙的应用列表（按列表 id：1 必备应用，2 精品游戏），列表中的 AppInfo 就是界面上显示的对象；
 * 以及这些应用的状态与 AppManager 的下载记录和已安装的包的同步。
 */
public class AppDownloadUtils {

	private static final HashMap<Integer, List<AppInfo>> appLists = new HashMap<Integer, List<AppInfo>>();

	/** 列表 id 对应的列表（推广墙的各页追加到其中） */
	public static synchronized List<AppInfo> getAppList(int listId) {
		// Creates and stores an empty list on the first request, so every caller gets the same
		// live list for a given id.
		List<AppInfo> list = appLists.get(listId);
		if (list == null) {
			list = new ArrayList<AppInfo>();
			appLists.put(listId, list);
		}
		return list;
	}

	/**
	 * Returns the first entry whose url equals url; a null url never matches anything.
	 */
	static AppInfo findByUrl(List<AppInfo> list, String url) {
		if (url == null) {
			return null;
		}
		for (AppInfo info : list) {
			if (url.equals(info.getDownloadUrl())) {
				return info;
			}
		}
		return null;
	}

	/** 必备应用列表中下载地址为 url 的应用 */
	public static AppInfo getSoftByUrl(String url) {
		return findByUrl(getAppList(1), url);
	}

	/** 精品游戏列表中下载地址为 url 的应用 */
	public static AppInfo getGameByUrl(String url) {
		return findByUrl(getAppList(2), url);
	}

	/**
	 * 按 AppManager 的下载记录设置推广墙各应用的下载状态和进度；有记录的应用，此后由列表中的
	 * 对象充当记录，使下载广播直接更新界面上的对象。
	 */
	public static void init(Context context) {
		DownloadTaskData.getSavePath(context);
		for (AppInfo item : allApps()) {
			syncWithRecord(item, true);
		}
	}

	/** 先同步下载记录，再按已安装的包把推广墙的应用标为已安装 */
	public static void syncStates(Context context) {
		init(context);
		for (AppInfo item : allApps()) {
			syncInstalled(context, item);
		}
	}

	/** 同步一个应用（如详情页的对象）的状态 */
	public static void syncState(Context context, AppInfo info) {
		if (info == null) {
			return;
		}
		syncWithRecord(info, false);
		syncInstalled(context, info);
	}

	/** 启动安装程序安装已下载的文件 */
	static void startInstall(Context context, AppInfo info) {
		InstallUtils.installByUrl(context, info.getDownloadUrl());
	}

	private static List<AppInfo> allApps() {
		List<AppInfo> all = new ArrayList<AppInfo>();
		// Copies under the class lock that getAppList also holds, so the map cannot change during
		// iteration.
		synchronized (AppDownloadUtils.class) {
			for (List<AppInfo> list : appLists.values()) {
				all.addAll(list);
			}
		}
		return all;
	}

	private static void syncWithRecord(AppInfo item, boolean adopt) {
		AppManager manager = AppManager.getInstance();
		AppInfo record = manager.getDownloadBeanByUrl(item.getDownloadUrl());
		// With a record, the record's state and progress win. Without one, any state short of
		// installed falls back to not installed with progress 0.
		if (record != null) {
			if (record != item) {
				item.setAppInstallState(record.getAppInstallState());
				item.setProgress(record.getProgress());
				// Only init adopts the list object as the record; syncState copies the values but
				// leaves the existing record in place.
				if (adopt) {
					manager.replaceRecord(item);
				}
			}
		} else if (item.getAppInstallState() != AppInstallState.APP_INSTALLED) {
			// 没有下载记录（已删除或从未下载）
			item.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			item.setProgress(0);
		}
	}

	private static void syncInstalled(Context context, AppInfo item) {
		// An installed package always wins over any recorded state.
		if (InstallUtils.isPackageInstalled(context, item.getPackageName())) {
			item.setAppInstallState(AppInstallState.APP_INSTALLED);
		} else if (item.getAppInstallState() == AppInstallState.APP_INSTALLED
				|| item.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
			// 已卸载，或下载的文件已不在：有文件的显示“安装”，否则显示“下载”
			boolean downloaded = FileUtils.fileExists(context, item.getDownloadUrl());
			item.setAppInstallState(downloaded ? AppInstallState.APP_DOWNLOADED_NOT_INSTALL
					: AppInstallState.APP_NOT_INSTALLED);
			// States other than installed or downloaded, such as a paused download, are left as
			// they are when the package is absent.
			item.setProgress(downloaded ? 100 : 0);
		}
	}
}
