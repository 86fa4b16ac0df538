package com.selnotor.other;

/**
 * 下载进度监视：PollingThread 约每秒调用一次 refresh，把进度存入 DownloadTaskData，
 * 并通过任务的 onStart 回调发出进度广播（type 0）。任务结束时设置 stopped。
 */
class ProgressMonitor {

	volatile boolean stopped;

	private final DownloadTask task;

	/**
	 * -1 is below any progress, so the first refresh always reports.
	 */
	private float lastProgress = -1;

	ProgressMonitor(DownloadTask task) {
		this.task = task;
	}

	/**
	 * @param intervals 距上次调用经过的轮询周期数（PollingThread 每次传 1）；进度没有变化时不报告
	 */
	synchronized void refresh(int intervals) {
		// Stops once the task ends, so a late poll does not report again.
		if (stopped || intervals <= 0) {
			return;
		}
		float progress = task.getProgress();
		if (progress != lastProgress) {
			lastProgress = progress;
			DownloadTaskData.updateProgress(task.context, task.getUrl(), progress);
			task.reportProgress();
		}
	}

	void start() {
		new PollingThread(this).start();
	}
}
