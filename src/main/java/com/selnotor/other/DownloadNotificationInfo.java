/*
 * Plain holder that pairs a notification and its id with a download's path, URL, time, title and
 * text.
 */
package com.selnotor.other;

import android.app.Notification;

public class DownloadNotificationInfo {
	public Notification notification;
	public String filePath;
	public String url;
	public int notificationId;
	public long time;
	public String content;
	public String title;

}
