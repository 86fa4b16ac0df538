/*
 * Passes download task events to the owning DownloadManager. A start is sent as status 0. A
 * failure is broadcast, then either resolved or paused with a toast. A success has its file
 * verified and the task completed.
 */
package com.selnotor.other;

import android.widget.Toast;

/** 下载状态的监听类 */
class DownloadStatusListener implements DownloadTaskListener {
	final DownloadManager owner;

	DownloadStatusListener(DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onStart(DownloadTask task) {
		DownloadManager.sendStatus(owner, 0, task);
	}

	@Override
	public void onResult(DownloadTask task, int resultType) {
		/** 任务未成功时，根据结果给用户不同的提示 */
		if (resultType != DownloadTask.RESULT_OK) {
			owner.broadcastTaskStatus(99, task, resultType);
			
			// An existing file gets no toast and no pause: the task is removed and its file is
			// verified, with the flag set to true here and to false on success.
			if (DownloadTask.RESULT_FILE_EXISTS == resultType) {
				DownloadManager.removeTaskOf(owner, task);
				
				DownloadManager.verifyTaskFileOf(owner, task, true);
			} else {
				String message;
				// Storage-full gets its own message. Every other failure shows one fixed result
				// message, prefixed by the task name when the task has one, and then pauses the
				// task.
				if (DownloadTask.RESULT_STORAGE_FULL == resultType) {
					message = DownloadTask.getResultMessage(owner.context, resultType);
				} else {
					message = DownloadTask.getResultMessage(owner.context, 7);
					if (null != task.getName()) {
						message = task.getName() + " " + message;
					}
				}
				Toast.makeText(this.owner.context, message, Toast.LENGTH_LONG).show();
				
				DownloadManager.pauseTaskOf(owner, task);
			}

		}
		// 下载成功
		else {
			DownloadManager.verifyTaskFileOf(owner, task, false);
			
			DownloadManager.completeTaskOf(owner, task);
		}
	}

	@Override
	public void onShare(DownloadTask task) {
		DownloadController.shareDownload(owner.context, task.getUrl(), task.getName());
	}
}
