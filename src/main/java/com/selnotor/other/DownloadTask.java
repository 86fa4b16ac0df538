/*
 * start() runs download() on one worker thread, with a ProgressMonitor built on this task running
 * alongside the read loop, and finish() posts the single onResult. stop() may come from any
 * thread: it sets stopped under the task's lock, then disconnects and interrupts the worker. Each
 * stage of download() and each posted callback checks that flag again. The volatile fields are
 * written by the worker and read on other threads.
 */
package com.selnotor.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 一个下载任务：在后台线程中通过 HTTP 把 url 下载到 savePath 下。继续下载时从已有文件的长度
 * 处用 Range 请求接着下载；服务器不支持 Range（回答 200）时从头重新下载。
 * 回调（onStart、onResult）都在主线程上执行；stop() 之后不再回调。
 */
class DownloadTask {

	/** 结果码：0 完成，1 存储空间已满，2 网络错误，3 下载中断或文件写入失败，4 文件已存在，7 下载失败 */
	static final int RESULT_OK = 0;
	static final int RESULT_STORAGE_FULL = 1;
	static final int RESULT_NETWORK_ERROR = 2;
	static final int RESULT_IO_ERROR = 3;
	static final int RESULT_FILE_EXISTS = 4;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	final Context context;
	private final String url;
	private final URL httpUrl;
	private final String name;
	private final String filePath;
	private final DownloadTaskListener listener;

	private volatile long fileSize;
	private volatile float progress;
	private volatile boolean waiting;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;
	private Thread worker;

	DownloadTask(Context context, String url, String savePath, String name,
			DownloadTaskListener listener) throws MalformedURLException {
		this.context = context;
		this.url = url;
		this.httpUrl = new URL(url);
		this.name = name;
		// No separator is inserted, so savePath must already end with one; the file name comes
		// from DownloadTaskData.getFileName(url).
		this.filePath = savePath + DownloadTaskData.getFileName(url);
		this.listener = listener;
	}

	String getUrl() {
		return url;
	}

	String getName() {
		return name;
	}

	String getFilePath() {
		return filePath;
	}

	long getFileSize() {
		return fileSize;
	}

	/** 进度，0～100 */
	float getProgress() {
		return progress;
	}

	void setProgress(float progress) {
		this.progress = progress;
	}

	boolean isWaiting() {
		return waiting;
	}

	void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	/**
	 * 在后台线程中开始下载；已在下载时不做任何事。记录状态设为 "start"。
	 * 
	 * @param downloadUrl 下载地址（即 getUrl()）
	 * @param restart 为 true 时删除已有文件，从头下载
	 * @param args 调用者统一传入空数组，未使用
	 */
	synchronized void start(String downloadUrl, boolean restart, Object[] args) {
		// A task that has been stopped can never start again; a new DownloadTask is needed.
		if (stopped || (worker != null && worker.isAlive())) {
			return;
		}
		if (restart) {
			// The file is deleted before the worker exists, so download() finds no file and starts
			// at offset 0.
			new File(filePath).delete();
		}
		DownloadTaskData.setStarted(context, url, name);
		worker = new Thread("DownloadTask " + name) {
			@Override
			public void run() {
				download();
			}
		};
		worker.start();
	}

	/** 结束下载：断开连接并等待后台线程退出（最多 3 秒），之后不再回调 */
	void stop() {
		Thread thread;
		synchronized (this) {
			// The flag is set under the same lock as start(), so start cannot launch a new worker
			// after stop.
			stopped = true;
			thread = worker;
		}
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		// When stop runs on the worker thread itself, joining it would only wait out the full
		// timeout, so the join is skipped.
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** 在主线程上通过 onStart 报告当前进度（ProgressMonitor 调用） */
	void reportProgress() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The stopped check runs when the post executes, so progress posted just before
				// stop() is dropped.
				if (!stopped) {
					listener.onStart(DownloadTask.this);
				}
			}
		});
	}

	private void finish(final int result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					return;
				}
				if (result == RESULT_OK || result == RESULT_FILE_EXISTS) {
					DownloadHistory.add(context, url);
				}
				listener.onResult(DownloadTask.this, result);
			}
		});
	}

	private void download() {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		// A partial file left by an earlier run sets the resume point: a 300-byte file asks for
		// "bytes=300-".
		long offset = file.isFile() ? file.length() : 0;
		ProgressMonitor monitor = null;
		OutputStream out = null;
		int result;
		try {
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
			connection = conn;
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			long length = conn.getContentLength();
			if (stopped) {
				return;
			}
			if (code == 416 && offset > 0) {
				// 请求的起点已在文件末尾：文件已完整
				finish(RESULT_FILE_EXISTS);
				return;
			}
			if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
				long total = parseTotal(conn.getHeaderField("Content-Range"));
				// Without a usable Content-Range total, the remaining length is added: offset 300
				// plus a Content-Length of 700 gives 1000.
				if (total < 0 && length >= 0) {
					total = offset + length;
				}
				if (total == offset) {
					finish(RESULT_FILE_EXISTS);
					return;
				}
				fileSize = total;
			} else if (code == HttpURLConnection.HTTP_OK) {
				// A 200 answer sends the whole file. Apart from the equal-length case, resetting
				// offset to 0 makes the stream below overwrite the old file instead of appending
				// to it.
				if (offset > 0 && length == offset) {
					// 服务器不支持 Range，而已有文件与完整文件一样长
					finish(RESULT_FILE_EXISTS);
					return;
				}
				// 从头下载
				offset = 0;
				fileSize = length;
			} else {
				finish(RESULT_NETWORK_ERROR);
				return;
			}
			// Only a known size is checked, against the bytes still to fetch: a size of 1000 with
			// 300 on disk needs 700 free.
			if (fileSize > 0 && file.getParentFile().getUsableSpace() < fileSize - offset) {
				finish(RESULT_STORAGE_FULL);
				return;
			}
			out = new FileOutputStream(file, offset > 0);
			long done = offset;
			progress = fileSize > 0 ? done * 100f / fileSize : 0;
			monitor = new ProgressMonitor(this);
			monitor.refresh(1);
			monitor.start();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while (!stopped && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (fileSize > 0) {
					progress = done * 100f / fileSize;
				}
			}
			in.close();
			out.close();
			out = null;
			if (stopped) {
				return;
			}
			// With an unknown size (-1 from getContentLength), any end of stream counts as
			// success; a known size must match exactly, so 990 of 1000 bytes is an IO error.
			result = (fileSize > 0 && done != fileSize) ? RESULT_IO_ERROR : RESULT_OK;
			if (result == RESULT_OK) {
				progress = 100;
			}
		} catch (IOException | RuntimeException e) {
			// disconnect() from stop() can also end getResponseCode with a RuntimeException
			if (stopped) {
				return;
			}
			String message = String.valueOf(e.getMessage());
			if (message.contains("ENOSPC") || message.contains("No space")) {
				result = RESULT_STORAGE_FULL;
			} else {
				// With no output stream yet, the failure came while connecting or reading the
				// response, so it counts as a network error; once the file is open, any failure
				// counts as an interrupted download.
				result = out == null ? RESULT_NETWORK_ERROR : RESULT_IO_ERROR;
			}
			Logger.debug("DownloadTask", name + ": " + e);
		} finally {
			if (monitor != null) {
				monitor.stopped = true;
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Each path that returned early was either stopped or had already called finish, so each
		// run reports at most one result.
		finish(result);
	}

	/** "bytes 100-199/200" 中的总长度，没有时为 -1 */
	private static long parseTotal(String contentRange) {
		// Everything after the first slash is parsed: "bytes 0-499/1234" gives 1234, and a header
		// without a slash gives -1.
		if (contentRange != null && contentRange.indexOf('/') >= 0) {
			try {
				return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
				// 总长度为 "*"
			}
		}
		return -1;
	}

	/** 结果码对应的错误信息（随错误广播发送） */
	static String getErrorInfo(Context context, int code) {
		return getResultMessage(context, code);
	}

	/** 结果码对应的提示文字 */
	static String getResultMessage(Context context, int code) {
		// Codes that have no constant, such as 7, fall to the default text.
		switch (code) {
		case RESULT_OK:
			return "下载完成";
		case RESULT_STORAGE_FULL:
			return "存储空间容量已满";
		case RESULT_NETWORK_ERROR:
			return "网络连接失败";
		case RESULT_IO_ERROR:
			return "下载中断";
		case RESULT_FILE_EXISTS:
			return "文件已存在";
		default:
			return "下载失败";
		}
	}
}
