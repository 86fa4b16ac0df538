/*
 * Answers whether offer-wall apps are installed and starts installing downloaded files. Installed
 * package names are read from PackageManager into a static set, which isPackageInstalled reuses
 * until refresh reloads it. isInstalled maps a download url to an AppInfo by trying the app
 * manager, then the soft list, then the game list. installByUrl locates the file through
 * DownloadTaskData's path rules and hands it to the package installer.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotor.DianJinPlatform;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 安装下载的应用，以及查询已安装的包（缓存，refresh() 重新读取）。
 */
public class InstallUtils {

	private static Set<String> installedPackages;

	/** 重新读取已安装的包 */
	public static synchronized void refresh() {
		// Cleared first, so when there is no platform context the next isPackageInstalled call
		// reloads the set from its own context.
		installedPackages = null;
		if (DianJinPlatform.sContext != null) {
			installedPackages = readInstalledPackages(DianJinPlatform.sContext);
		}
	}

	private static Set<String> readInstalledPackages(Context context) {
		Set<String> packages = new HashSet<String>();
		List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : infos) {
			packages.add(info.packageName);
		}
		return packages;
	}

	static synchronized boolean isPackageInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		if (installedPackages == null) {
			installedPackages = readInstalledPackages(context);
		}
		return installedPackages.contains(packageName);
	}

	/** 下载地址为 downloadUrl 的推广墙应用是否已安装 */
	static boolean isInstalled(Context context, String downloadUrl) {
		AppInfo info = AppManager.getInstance().getDownloadBeanByUrl(downloadUrl);
		if (info == null) {
			info = AppDownloadUtils.getSoftByUrl(downloadUrl);
		}
		if (info == null) {
			info = AppDownloadUtils.getGameByUrl(downloadUrl);
		}
		return info != null && isPackageInstalled(context, info.getPackageName());
	}

	/** 用下载的文件启动安装程序；文件不存在时不做任何事 */
	public static void installByUrl(Context context, String url) {
		File file = new File(DownloadTaskData.getFilePath(context, url));
		if (!file.isFile()) {
			Logger.debug("InstallUtils", "no file to install for " + url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
