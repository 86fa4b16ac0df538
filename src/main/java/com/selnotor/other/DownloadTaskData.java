/*
 * Keeps one SharedPreferences entry per download url, holding a JSON record, and works out where
 * each download's file lives. Every setter goes through write, which reads the existing record,
 * keeps fields passed as null and commits synchronously. The readers use read, which treats a
 * missing or unparsable value as no record. The record methods are synchronized on the class, so
 * their read-modify-write steps and the shared lastSeq counter do not interleave.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务记录：每个任务的 url、名称、状态（"start"、"waiting"、"pause"）和进度保存在
 * SharedPreferences 中，DownloadManager.restoreTasks 重启后据此恢复任务。
 * 每条记录以 url 为键，值为 JSON：name、status、progress、seq（加入顺序）。
 */
public class DownloadTaskData {

	private static final String PREFS_NAME = "selnotor_download_tasks";

	/**
	 * 下载目录。在拿到 Context 之前（DownloadManager 构造时）先取外部存储下的目录，
	 * AppDownloadUtils.init 和 getSavePath 再换成应用自己的 files 目录。
	 */
	public static String downloadDir = new File(Environment.getExternalStorageDirectory(),
			"selnotor/download").getAbsolutePath();

	/**
	 * Last sequence number given to a new record. A new record gets max(lastSeq + 1, current time
	 * in ms), so two records made in the same millisecond still get increasing values, e.g. 1000
	 * then 1001.
	 */
	private static long lastSeq;

	public static class TaskInfo {
		public String url;
		public String name;
	}

	/** 下载文件保存的目录（以 "/" 结尾）：应用的外部 files 目录，没有外部存储时用内部 files 目录 */
	public static String getSavePath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "download");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		// Also overwrites the static downloadDir, so later readers of that field see this
		// directory rather than the initial external-storage path.
		downloadDir = dir.getAbsolutePath();
		return downloadDir + "/";
	}

	/** url 对应的文件名：url 以 .apk 结尾时取最后一段，否则用 url 的哈希值 */
	static String getFileName(String url) {
		String name = StorageUtils.getApkFileName(url);
		if (name == null || name.length() == 0) {
			// With no usable name from the helper, the name is the hex of the url's hash code plus
			// .apk, e.g. a hash of -1 gives ffffffff.apk.
			name = Integer.toHexString(url.hashCode()) + ".apk";
		}
		return name;
	}

	/** url 下载后所在的文件路径 */
	public static String getFilePath(Context context, String url) {
		return getSavePath(context) + getFileName(url);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static JSONObject read(Context context, String url) {
		String value = prefs(context).getString(url, null);
		if (value == null) {
			return null;
		}
		// A value that is not valid JSON counts as no record, so write replaces it with a fresh
		// record and a new seq.
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 写入一条记录；name 或 progress 为 null 时保留原值 */
	private static void write(Context context, String url, String name, String status, String progress) {
		if (url == null) {
			return;
		}
		try {
			JSONObject record = read(context, url);
			// Only a new record gets a seq, so changing an existing task's status keeps its place
			// in getTasks order.
			if (record == null) {
				record = new JSONObject();
				lastSeq = Math.max(lastSeq + 1, System.currentTimeMillis());
				record.put("seq", lastSeq);
			}
			if (name != null) {
				record.put("name", name);
			}
			if (status != null) {
				record.put("status", status);
			}
			if (progress != null) {
				record.put("progress", progress);
			}
			prefs(context).edit().putString(url, record.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void remove(Context context, String url) {
		prefs(context).edit().remove(url).commit();
	}

	public static synchronized void setWaiting(Context context, String url, String name) {
		write(context, url, name, "waiting", null);
	}

	public static synchronized void setStarted(Context context, String url, String name) {
		write(context, url, name, "start", null);
	}

	public static synchronized void setPaused(Context context, String url, String progress) {
		write(context, url, null, "pause", progress);
	}

	/** 下载中更新进度；记录已被删除（任务完成或取消）或已暂停（保留暂停时的进度）时不再写入 */
	static synchronized void updateProgress(Context context, String url, float progress) {
		// getStatus takes the class lock this method already holds, so the nested call re-enters
		// rather than blocking.
		if ("start".equals(getStatus(context, url))) {
			write(context, url, null, null, String.valueOf(progress));
		}
	}

	/** 全部任务记录，按加入的先后排列 */
	public static synchronized List<TaskInfo> getTasks(Context context) {
		// TaskInfo has no equals or hashCode of its own, so each object is its own key and every
		// url keeps its own entry.
		final Map<TaskInfo, Long> seqs = new HashMap<TaskInfo, Long>();
		for (String url : prefs(context).getAll().keySet()) {
			JSONObject record = read(context, url);
			if (record != null) {
				TaskInfo info = new TaskInfo();
				info.url = url;
				info.name = record.optString("name", null);
				// A record without seq reads as 0 and sorts before all records that have one.
				seqs.put(info, record.optLong("seq"));
			}
		}
		List<TaskInfo> tasks = new ArrayList<TaskInfo>(seqs.keySet());
		Collections.sort(tasks, new Comparator<TaskInfo>() {
			@Override
			public int compare(TaskInfo a, TaskInfo b) {
				return seqs.get(a).compareTo(seqs.get(b));
			}
		});
		return tasks;
	}

	/** "start"、"waiting"、"pause"，没有记录时为 null */
	public static synchronized String getStatus(Context context, String url) {
		JSONObject record = read(context, url);
		return record == null ? null : record.optString("status", null);
	}

	/** 保存的进度（0～100 的浮点数字符串），没有时为 "" */
	public static synchronized String getProgress(Context context, String url) {
		JSONObject record = read(context, url);
		return record == null ? "" : record.optString("progress", "");
	}
}
