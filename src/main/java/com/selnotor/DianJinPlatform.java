/*
 * Holds the SDK's process-wide state in static fields and starts or stops it as one unit.
 * initialize keeps the application context, stores the app id and key, and builds a signing key
 * from the package name plus the key. It then registers the download receiver, syncs the
 * offer-wall lists, starts the network monitor and the service agent, and starts the
 * package-changed service. destroy stops those again. serviceAgent is the marker that
 * initialization is active, so calling initialize twice first tears down the earlier run.
 * showOfferWall only builds and launches the activity intent.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnotor.activity.selnotorOfferAppActivity;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.listener.AppActivatedListener;
import com.selnotor.other.AppDownloadUtils;
import com.selnotor.other.AppInstallStates;
import com.selnotor.other.NetworkStateMonitor;
import com.selnotor.other.PermissionChecker;
import com.selnotor.other.PlatformDataHub;
import com.selnotor.other.SdkStats;
import com.selnotor.other.ServiceAgent;
import com.selnotor.service.selnotorPackageChangedService;

/**
 * 点金平台入口：initialize 与 destroy 成对调用，showOfferWall 打开积分墙
 */
public class DianJinPlatform {

	/** 积分墙样式，顺序与 DownloadBar.BarColor 一致 */
	public static enum OfferWallStyle {
		BLUE, BROWN, PINK, ORANGE
	}

	/** 积分墙方向，以序号放进 "oriention"：0 横屏，1 竖屏，2 随传感器 */
	public static enum Oriention {
		LANDSCAPE, PORTRAIT, SENSOR
	}

	/**
	 * Set to the application context, which lives as long as the process; other classes read it,
	 * for example AppManager.getInstance to find its files directory.
	 */
	public static Context sContext;

	private static AppActivatedListener appActivatedListener;
	private static NetworkStateMonitor networkStateMonitor;
	/**
	 * Non-null exactly while the platform is initialized; destroy clears it and uses it as its
	 * guard.
	 */
	private static ServiceAgent serviceAgent;

	/**
	 * 保存应用 id/key，启动统计、权限检查、下载广播接收、网络监听、注册和安装监听服务
	 */
	public static void initialize(Context context, int appId, String appKey) {
		if (serviceAgent != null) {
			// 上一次没有 destroy，先收尾
			destroy();
		}
		sContext = context.getApplicationContext();
		PlatformDataHub.setAppId(appId);
		PlatformDataHub.setAppKey(appKey);
		// Plain concatenation: package "com.example" with key "k1" gives "com.examplek1".
		PlatformDataHub.signKey = sContext.getPackageName() + appKey;
		AppInstallStates.packageName = sContext.getPackageName();
		SdkStats.init(sContext, appKey, "dianjin_sdk");
		PermissionChecker.checkPermissions(context);

		// Registered on the application context, so destroy must unregister it from that same
		// context.
		sContext.registerReceiver(DownloadReceiver.getInstance(), new IntentFilter(DownloadReceiver.downloadAction));
		// Syncs the offer-wall lists with AppManager's saved records; AppManager.getInstance reads
		// sContext, so this call must come after sContext is set above.
		AppDownloadUtils.init(sContext);
		networkStateMonitor = new NetworkStateMonitor(sContext);
		networkStateMonitor.start();

		serviceAgent = new ServiceAgent(sContext);
		serviceAgent.register();
		sContext.startService(new Intent(sContext, selnotorPackageChangedService.class));
	}

	/**
	 * 撤销 initialize 启动的一切
	 */
	public static void destroy() {
		if (serviceAgent == null) {
			return;
		}
		serviceAgent.stop();
		serviceAgent = null;
		networkStateMonitor.stop();
		networkStateMonitor = null;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps destroy from crashing.
		try {
			sContext.unregisterReceiver(DownloadReceiver.getInstance());
		} catch (IllegalArgumentException e) {
			// 已经注销过
		}
		sContext.stopService(new Intent(sContext, selnotorPackageChangedService.class));
	}

	public static void setAppActivatedListener(AppActivatedListener listener) {
		appActivatedListener = listener;
	}

	public static AppActivatedListener getAppActivatedListener() {
		return appActivatedListener;
	}

	/**
	 * 打开积分墙，默认样式 BLUE
	 */
	public static void showOfferWall(Context context, Oriention oriention) {
		Intent intent = new Intent(context, selnotorOfferAppActivity.class);
		// Enums are sent as ordinals, so the activity must map them back through values() in the
		// same order.
		intent.putExtra("oriention", oriention.ordinal());
		intent.putExtra("style", OfferWallStyle.BLUE.ordinal());
		// A non-Activity context has no task to start the activity into, so FLAG_ACTIVITY_NEW_TASK
		// is required there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
