/*
 * Runs download commands sent as start intents whose action equals serviceName, passing them to a
 * DownloadManager built in onCreate, which Android calls before any onStartCommand. The "type"
 * extra picks the command: 2 refreshes the tasks; 3, 4 and 5 pause, delete or resume the task for
 * file_url; 6 adds a task for file_url and file_name; and 7 pauses all tasks. Other types and
 * actions do nothing, and binding is refused because onBind returns null.
 */
package com.selnotor.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnotor.other.DownloadManager;
import com.selnotor.other.Logger;

public class selnotorDownloadService extends Service {

	public static String serviceName = "com.selnotor.appdownload.selnotorDownloadService";
	// 下载任务管理
	private DownloadManager taskManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("selnotorDownloadService", "selnotorDownloadService is create..");
		taskManager = new DownloadManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("selnotorDownloadService", "onStartCommand.");

		if (intent != null  && serviceName.equals(intent.getAction())) {
			int type = intent.getIntExtra("type", -1);
			String fileUrl;
			
			switch(type){
			case 2:
				Logger.debug("selnotorDownloadService", "  --START DOWNLAODTASK--");
				taskManager.refreshTasks();			
				break;
			case 3:
				Logger.debug("selnotorDownloadService", "  --PAUSE DOWNLAODTASK--");
				fileUrl = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(fileUrl)) {
					taskManager.pauseTaskByUrl(fileUrl);
				}	
				break;
			case 4:
				Logger.debug("selnotorDownloadService", "  --DELETE DOWNLAODTASK--");
				fileUrl = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(fileUrl)) {
					taskManager.deleteTaskByUrl(fileUrl);
				}
				break;
			case 5:
				Logger.debug("selnotorDownloadService", "  --CONTINUE DOWNLAODTASK--");
				fileUrl = intent.getStringExtra("file_url");
				if (!TextUtils.isEmpty(fileUrl)) {
					taskManager.resumeTaskByUrl(fileUrl);
				}				
				break;
			case 6:
				String url = intent.getStringExtra("file_url");
				Logger.debug("selnotorDownloadService", "  --ADD DOWNLAODTASK--");
				String name = intent.getStringExtra("file_name");
				// Empty URLs are dropped first, then an add for a URL the manager already has is
				// ignored, so repeated add commands create one task.
				if (!TextUtils.isEmpty(url)) {
					if (!taskManager.isTaskExists(url)) {
						taskManager.addTask(url, name);
					}
				}				
				break;
			case 7:
				Logger.debug("selnotorDownloadService", "  --STOP DOWNLAODTASK--");
				taskManager.pauseAllTasks();
				break;
			}
		}
		// The base Service result is returned unchanged, so the service uses the default start
		// mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
