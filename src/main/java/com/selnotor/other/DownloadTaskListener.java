package com.selnotor.other;

/**
 * 下载任务的回调，DownloadTask 在主线程上调用。
 */
interface DownloadTaskListener {

	/** 任务开始时调用，之后下载中约每秒调用一次以报告进度 */
	void onStart(DownloadTask task);

	/** 任务结束：0 完成，1 存储空间已满，4 文件已存在，其他为失败 */
	void onResult(DownloadTask task, int resultType);

	/** 分享该下载 */
	void onShare(DownloadTask task);
}
