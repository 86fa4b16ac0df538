/*
 * Every download command goes through send, which builds one Intent for the download service and
 * adds only the extras that are non-null; the service reads "type" to pick the action.
 * shareDownload works apart from this and opens a system chooser instead.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.Intent;

import com.selnotor.appdownload.selnotorDownloadService;

/**
 * 向 selnotorDownloadService 发送下载命令（显式 intent，action 为 serviceName，
 * "type"：6 添加，5 继续，3 暂停，4 删除，7 全部暂停）。
 */
public class DownloadController {

	private static void send(Context context, int type, String url, String name) {
		Intent intent = new Intent(selnotorDownloadService.serviceName);
		// Setting the class makes the intent explicit, addressed to selnotorDownloadService alone.
		intent.setClass(context, selnotorDownloadService.class);
		intent.putExtra("type", type);
		if (url != null) {
			intent.putExtra("file_url", url);
		}
		if (name != null) {
			intent.putExtra("file_name", name);
		}
		context.startService(intent);
	}

	public static void startDownload(Context context, String url, String name) {
		send(context, 6, url, name);
	}

	public static void resumeDownload(Context context, String url) {
		send(context, 5, url, null);
	}

	public static void pauseDownload(Context context, String url) {
		send(context, 3, url, null);
	}

	public static void cancelDownload(Context context, String url) {
		send(context, 4, url, null);
	}

	/** 暂停全部下载（网络断开时） */
	public static void pauseAllDownloads(Context context) {
		send(context, 7, null, null);
	}

	/** 用 ACTION_SEND 分享应用的名称和下载地址 */
	public static void shareDownload(Context context, String url, String name) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, name + " " + url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both the share intent and the chooser carry FLAG_ACTIVITY_NEW_TASK because the given
		// context may not be an Activity, for example a service or the application context.
		context.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
