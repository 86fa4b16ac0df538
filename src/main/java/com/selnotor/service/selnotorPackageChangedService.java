/*
 * A service that, while it exists, listens for newly added packages. Each added package name is
 * looked up among the offer-wall download records; other packages are ignored. A match is marked
 * installed and saved, and its activation is posted on a background thread. The answer's code is
 * then delivered to the activation listener on the main thread, and a package-list request is
 * queued.
 */
package com.selnotor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.selnotor.DianJinPlatform;
import com.selnotor.listener.AppActivatedListener;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AppInstallStates;
import com.selnotor.other.AppManager;
import com.selnotor.other.BackgroundExecutor;
import com.selnotor.other.Logger;
import com.selnotor.other.PackageChangedListener;
import com.selnotor.other.RequestQueue;
import com.selnotor.other.SendRequestTask;
import com.selnotor.other.ServiceAgent;

/**
 * 监听应用安装：装上的是积分墙下载的应用时，标记已安装，经 ServiceAgent.postAction 上报激活（/action），把应答码在主线程交给
 * DianJinPlatform.setAppActivatedListener 设置的监听，并上报应用列表
 */
public class selnotorPackageChangedService extends Service {

	private static final String TAG = "PackageChangedService";

	/**
	 * A main-looper handler that brings activation results back from the background thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getData() != null) {
				// For a package: data uri, the scheme-specific part is the bare package name.
				onPackageAdded(intent.getData().getSchemeSpecificPart());
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// PACKAGE_ADDED broadcasts carry a package: data uri, so the filter matches them only with
		// this scheme added.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	private void onPackageAdded(String packageName) {
		AppInfo app = AppManager.getInstance().getDownloadBeanByPackage(packageName);
		if (app == null) {
			return;
		}
		Logger.debug(TAG, "wall app installed: " + packageName);
		app.setAppInstallState(AppInstallStates.AppInstallState.APP_INSTALLED);
		// Saved before the report, so the installed state persists even if the report fails.
		AppManager.getInstance().save();
		reportActivation(app.getId());
		RequestQueue.add(new SendRequestTask(new PackageChangedListener(this)));
	}

	/**
	 * 后台 POST AppActionRequest 到 /action，应答 {"code":n} 的 n 回到主线程交给激活监听
	 */
	private void reportActivation(final int appId) {
		final Context context = getApplicationContext();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] response = ServiceAgent.postAction(context, appId);
					if (response == null) {
						Logger.warn(TAG, "action: no answer");
						return;
					}
					// A body that is not JSON, or that lacks code, throws JSONException, which is
					// only logged; the listener is not called then.
					final int code = new JSONObject(new String(response, "UTF-8")).getInt("code");
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The listener is read on the main thread at delivery time, so one set
							// after the request started still gets the code.
							AppActivatedListener listener = DianJinPlatform.getAppActivatedListener();
							if (listener != null) {
								listener.onAppActivatedResponse(code);
							}
						}
					});
				} catch (IOException e) {
					Logger.warn(TAG, "action: " + e);
				} catch (JSONException e) {
					Logger.warn(TAG, "action: " + e);
				}
			}
		});
	}
}
