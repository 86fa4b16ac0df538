/*
 * Keeps the download records in one process-wide instance. Every record lives in mDownloadList and
 * also in either applicationList or gameList, alongside the downloading and installable id sets.
 * The two groups and the two sets are stored together as a four-element array in one file in the
 * context's files directory; mDownloadList is rebuilt from the groups on load. Records are matched
 * by download url, and replaceRecord swaps in another object in all three lists so one object can
 * serve both the UI and the records. pauseDownloads posts both of its steps to the main looper.
 */
package com.selnotor.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotor.DianJinPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 下载记录（单例）：从推广墙下载过的应用，分为应用和游戏两组；以及下载中和可安装的应用 id。
 * 在主线程上使用；save() 用 ObjectFileUtil 存入 DianJinPlatform.sContext 的 files 目录。
 */
public class AppManager {

	private static final String FILE_NAME = "selnotor_downloads.dat";

	private static AppManager instance;

	/** 全部下载记录 */
	final List<AppInfo> mDownloadList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> applicationList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> gameList = new ArrayList<AppInfo>();
	private HashSet<Integer> downloadingIds = new HashSet<Integer>();
	private HashSet<Integer> installableIds = new HashSet<Integer>();

	private final Context context;

	private AppManager(Context context) {
		this.context = context;
		load();
	}

	/** 单例；DianJinPlatform.sContext 设置（或换成另一个）后，从它的 files 目录读出保存的记录 */
	public static synchronized AppManager getInstance() {
		Context current = DianJinPlatform.sContext;
		// A changed sContext creates a fresh instance that reloads from that context's file, so
		// unsaved changes in the old instance are not carried over. While sContext is null, the
		// instance has no context, and load and save do nothing.
		if (instance == null || (current != null && instance.context != current)) {
			instance = new AppManager(current);
		}
		return instance;
	}

	private File dataFile() {
		return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
	}

	@SuppressWarnings("unchecked")
	private void load() {
		File file = dataFile();
		if (file == null) {
			return;
		}
		Object data = ObjectFileUtil.readFile(file.getAbsolutePath());
		// Anything other than a four-element array leaves the empty lists in place.
		if (data instanceof Object[] && ((Object[]) data).length == 4) {
			Object[] parts = (Object[]) data;
			applicationList = (ArrayList<AppInfo>) parts[0];
			gameList = (ArrayList<AppInfo>) parts[1];
			downloadingIds = (HashSet<Integer>) parts[2];
			installableIds = (HashSet<Integer>) parts[3];
			// The combined list is not stored; it is rebuilt here so that it shares its objects
			// with the two groups.
			mDownloadList.addAll(applicationList);
			mDownloadList.addAll(gameList);
		}
	}

	public void save() {
		File file = dataFile();
		if (file != null) {
			ObjectFileUtil.writeFile(file.getAbsolutePath(), new Object[] { applicationList, gameList,
					downloadingIds, installableIds });
		}
	}

	/** 有下载记录的应用（非游戏） */
	public List<AppInfo> getApplicationList() {
		return applicationList;
	}

	/** 有下载记录的游戏 */
	public List<AppInfo> getGameList() {
		return gameList;
	}

	public void addDownloadingAppId(int id) {
		downloadingIds.add(id);
	}

	public void removeDownloadingAppId(int id) {
		downloadingIds.remove(id);
	}

	public void addInstallableAppId(int id) {
		installableIds.add(id);
	}

	public void removeInstallableAppId(int id) {
		installableIds.remove(id);
	}

	/**
	 * 加入一条下载记录；同一地址已有记录时由 bean 取代它。推广墙游戏列表里的地址归入游戏组。
	 */
	public void addDownloadBean(AppInfo bean) {
		if (bean == null) {
			return;
		}
		if (replaceRecord(bean)) {
			return;
		}
		mDownloadList.add(bean);
		// Grouping depends on the offer wall's game list already being loaded; a url not found
		// there goes to the applications group.
		if (AppDownloadUtils.getGameByUrl(bean.getDownloadUrl()) != null) {
			gameList.add(bean);
		} else {
			applicationList.add(bean);
		}
	}

	/** 同一地址已有另一个记录对象时，用 bean 取代它；有记录时返回 true */
	boolean replaceRecord(AppInfo bean) {
		// Also returns true when bean already is the record, so addDownloadBean never adds the
		// same url twice.
		AppInfo old = getDownloadBeanByUrl(bean.getDownloadUrl());
		if (old == null) {
			return false;
		}
		if (old != bean) {
			replaceIn(mDownloadList, old, bean);
			replaceIn(applicationList, old, bean);
			replaceIn(gameList, old, bean);
		}
		return true;
	}

	private static void replaceIn(List<AppInfo> list, AppInfo old, AppInfo bean) {
		int index = list.indexOf(old);
		if (index >= 0) {
			list.set(index, bean);
		}
	}

	public void removeDownloadBean(AppInfo bean) {
		if (bean == null) {
			return;
		}
		// Removes by url rather than by identity, so a different object with the same url is
		// removed too, as are any duplicates.
		removeByUrl(mDownloadList, bean.getDownloadUrl());
		removeByUrl(applicationList, bean.getDownloadUrl());
		removeByUrl(gameList, bean.getDownloadUrl());
	}

	private static void removeByUrl(List<AppInfo> list, String url) {
		for (Iterator<AppInfo> iterator = list.iterator(); iterator.hasNext();) {
			AppInfo info = iterator.next();
			// Entries with a null url are never removed, and a null url argument removes nothing.
			if (info.getDownloadUrl() != null && info.getDownloadUrl().equals(url)) {
				iterator.remove();
			}
		}
	}

	public AppInfo getDownloadBeanByUrl(String url) {
		return AppDownloadUtils.findByUrl(mDownloadList, url);
	}

	/** 包名对应的下载记录（包安装后用） */
	public AppInfo getDownloadBeanByPackage(String packageName) {
		if (packageName == null) {
			return null;
		}
		for (AppInfo info : mDownloadList) {
			if (packageName.equals(info.getPackageName())) {
				return info;
			}
		}
		return null;
	}

	/** 是否有应用正在下载或等待下载 */
	public boolean isAppDownloading() {
		// Only downloading and waiting records count; paused ones do not.
		for (AppInfo info : mDownloadList) {
			if (info.getAppInstallState() == AppInstallStates.AppInstallState.APP_DOWNLOADING
					|| info.getAppInstallState() == AppInstallStates.AppInstallState.APP_DOWNLOAD_WAITING) {
				return true;
			}
		}
		return false;
	}

	/** 把下载中和等待中的记录标为暂停并保存（网络断开时，可从任意线程调用；在主线程上执行） */
	public void pauseDownloads() {
		// Both runnables go to the main looper's queue in order, so the save runs only after the
		// states have been changed.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new PauseDownloadsRunnable(this));
		handler.post(new Runnable() {
			@Override
			public void run() {
				save();
			}
		});
	}
}
