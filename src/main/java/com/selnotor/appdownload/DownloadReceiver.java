/*
 * Keeps download state and on-screen views in step with download broadcasts. handleIntent filters
 * broadcasts by downloadAction and dispatches on the "type" extra to the onTask handlers. Those
 * handlers look up the AppInfo by URL in AppManager, change its install state, progress and
 * downloading or installable id sets, and save. Views are registered with a FileEntry tag whose
 * name is the download URL and whose path is a parent key. notifyProgress updates the progress
 * widgets whose URL matches, while refreshViews redraws lists, action bars and banners. A single
 * shared instance comes from getInstance, and it uses the context of the latest onReceive.
 */
package com.selnotor.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selnotor.activity.ActionBar;
import com.selnotor.activity.BannerView;
import com.selnotor.activity.DownloadBar;
import com.selnotor.other.AppDownloadUtils;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AppInstallStates.AppInstallState;
import com.selnotor.other.AppManager;
import com.selnotor.other.FileEntry;
import com.selnotor.other.InstallUtils;
import com.selnotor.other.Logger;
import com.selnotor.ui.widget.CustomProgressBar;
import com.selnotor.ui.widget.xlist.XListView;

import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Created on first use by the synchronized getInstance; the private constructor blocks other
	 * instances.
	 */
	private static DownloadReceiver instance;
	/**
	 * Set on every onReceive and used for toasts, installs and AppDownloadUtils.init, so the
	 * public handlers rely on a broadcast having been received first.
	 */
	private Context context;
	private static boolean enabled;
	private boolean suspended = false;

	public static String downloadAction = "com.selnotor.appdownload.DownloadHandleRecevier";
	/**
	 * Every loop over this list reads each view's tag as the FileEntry set in registerView.
	 */
	private ArrayList<View> registeredViews = new ArrayList<View>();

	private DownloadReceiver() {
	}

	public static synchronized DownloadReceiver getInstance() {
		if (instance == null) {
			instance = new DownloadReceiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		handleIntent(context, intent);
	}

	private void handleIntent(Context context, Intent intent) {
		// 判断是不是当前需要处理的intent
		if (intent == null || (!intent.getAction().equals(downloadAction))) {
			return;
		}
		String url = intent.getStringExtra("file_url");
		if (!TextUtils.isEmpty(url)) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 0:
				// 下载进度显示
				String progress = intent.getStringExtra("progress_progress");
				onTaskProgress(url, progress);
				break;
			case 1:
				// 下载成功
				onTaskCompleted(url, intent.getLongExtra("file_size", 0));
				break;
			case 3:
				// 暂停下载
				String pausedProgress = intent.getStringExtra("progress_progress");
				onTaskPaused(url, pausedProgress);
				break;
			case 4:
				// 删除下载
				onTaskDeleted(url);
				break;
			case 5:
				// 继续下载
				boolean resumedIsWait = intent.getBooleanExtra("is_waiting", false);
				onTaskContinued(url, resumedIsWait);
				break;
			case 6:
				// 添加下载到下载任务中
				boolean isWait = intent.getBooleanExtra("is_waiting", false);
				onTaskAdded(url, isWait);
				break;
			case 99:// 下载任务出现错误
				// A missing error_code defaults to 3. Code 4 goes through the already-downloaded
				// path instead of the error path.
				int code = intent.getIntExtra("error_code", 3);
				// 4: 文件已存在
				if (code == 4) {
					onFileExists(url);
				} else {
					onTaskError(url, code);
				}
				Logger.info("DownloadReceiver", "Types is ERROR " + "CODE is:"
						+ code);
				break;
			default:
				break;
			}
		} else {
			Logger.info("DownloadReceiver", "url is null while hanldeIntent.");
		}
	}
	

	/**
	 * A null bean, from a URL lookup that found nothing, is skipped. Otherwise the id joins the
	 * downloading set before the bean is marked downloading, or waiting when isWait is set.
	 */
	private void queueDownloadBean(AppInfo downloadBean, boolean isWait) {

		if (downloadBean == null) {
			return;
		}
		
		AppManager.getInstance().addDownloadingAppId(downloadBean.getId());

		if (!isWait) {
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOADING);
			AppManager.getInstance().addDownloadBean(downloadBean);
		} else {
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOAD_WAITING);
			AppManager.getInstance().addDownloadBean(downloadBean);
		}
	}

	private void notifyProgress(String url, float progress) {
		// Matches by URL alone: the tag's name must equal url. Only DownloadBar and
		// CustomProgressBar views get the progress, and other registered types are passed over.
		for (View view : registeredViews) { // 根据Url作为是否更新ui的标识
			String downloadurl = ((FileEntry) view.getTag()).getName();
			Logger.debug("DownloadReceiver",    "遍历mObseverViews-----downloadurl=" + downloadurl + "---view.class=" +view.getClass().getName() + "---view.hashcode=" + view.hashCode());
			if (view instanceof DownloadBar && downloadurl.equals(url)) {
				Logger.debug("DownloadReceiver",    "showDownloadProgress-----downloadurl=" + downloadurl + "---view.hashcode=" + view.hashCode());
				DownloadBar holder = (DownloadBar) view;
				holder.setProgress(progress);

			} else if (view instanceof CustomProgressBar) {

				if (downloadurl.equals(url)) {
					CustomProgressBar holderview = (CustomProgressBar) view;
					holderview.setProgress(progress);
				}
			}
		}
	}

	/**
	 * List adapters are told their data changed, and XListView pull-to-refresh is turned off while
	 * AppManager reports any download. ActionBar and BannerView re-read their AppInfo by tag URL
	 * after AppDownloadUtils.init reloads the app states: games for action bars, software for
	 * banners. Views with a null adapter or lookup result are skipped.
	 */
	private void refreshViews() {
		for (View view : registeredViews) {
			if (view instanceof ExpandableListView) { // 扩展listview
				ExpandableListView expandableListView = (ExpandableListView) view;
				// The cast requires the expandable adapter to extend BaseExpandableListAdapter.
				BaseExpandableListAdapter expandableListAdapter = (BaseExpandableListAdapter) expandableListView
						.getExpandableListAdapter();
				if (expandableListAdapter == null) {
					continue;
				}
				expandableListAdapter.notifyDataSetChanged();
			} else if (view instanceof ListView) { 
				if (view instanceof XListView){
					XListView xlistview=(XListView) view;
					// 下载中禁止下拉刷新
					Logger.debug("nodifyListShowView","nodifyListShowView方法下面的XXlistview");
					boolean isDownloading = AppManager.getInstance().isAppDownloading();
					xlistview.setPullRefreshEnable(!isDownloading);
				}
				ListView listView = (ListView) view;
				ListAdapter listAdapter = listView.getAdapter();
				if (listAdapter == null) { 
					continue;
				}
				// A list with headers or footers wraps its adapter, so the wrapped BaseAdapter is
				// the one notified.
				if (listAdapter instanceof HeaderViewListAdapter) {
					BaseAdapter wrapperAdapter = (BaseAdapter) ((HeaderViewListAdapter) listAdapter)
							.getWrappedAdapter();
					wrapperAdapter.notifyDataSetChanged();
				} else {
					BaseAdapter adapter = (BaseAdapter) listAdapter;
					adapter.notifyDataSetChanged();
				}
			} else if (view instanceof ActionBar) {
				ActionBar holder = (ActionBar) view;
				AppDownloadUtils.init(context); // 初始化appstates列表
				AppInfo appinfo = AppDownloadUtils
						.getGameByUrl(((FileEntry) view.getTag()).getName());
				if (appinfo == null) {
					continue;
				}
				holder.setAppInfo(appinfo);
			} else if (view instanceof BannerView) {
				//bannneView的下载状态变化
				BannerView holder = (BannerView) view;
				AppDownloadUtils.init(context); // 初始化appstates列表
				AppInfo appinfo = AppDownloadUtils.getSoftByUrl(((FileEntry) view.getTag()).getName());
				if (appinfo == null) {
					continue;
				}
				Logger.debug("DownloadReceiver", "notifyListShowView下的BannerView");
				holder.setupDownloadInfo(appinfo);
			}
		}
	}

	/**
	 * 添加下载 queueDownloadBean
	 */
	private void addDownloadTask(String url, boolean isWait) {
		// The same URL is looked up as software and as a game, and each bean found is queued, so
		// one broadcast may update two entries before a single refresh.
		AppInfo softBean = AppDownloadUtils.getSoftByUrl(url);// 软件
		queueDownloadBean(softBean, isWait); // 可以是软件也可以是游戏
		AppInfo gameBean = AppDownloadUtils.getGameByUrl(url);// 游戏
		queueDownloadBean(gameBean, isWait);
		refreshViews();// 刷新页面布局
	}

	public void unregisterView(View view) {
		Logger.debug("registerView","unregisterView--view.hashcode="+view.hashCode());
		registeredViews.remove(view);
	}

	/**
	 * A null view raises NullPointerException. A view already in the list stays once and keeps its
	 * first tag. Otherwise its tag is replaced by a FileEntry with url as name, left unset when
	 * url is empty, and parentName as path.
	 */
	public void registerView(View view, String url,String parentName) {
		Logger.debug("registerView","registerView方法执行了-----"+view.getClass().getSimpleName()+"-----url" +url+"-----parentName=" +parentName +"---view.hashcode="+view.hashCode());
		
		if (view == null) {
			throw new NullPointerException("view is " + view);
		}
		if (!registeredViews.contains(view)) {
			FileEntry fileEntry = new FileEntry();
			if (!TextUtils.isEmpty(url)) {
				fileEntry.setName(url);
			}
			fileEntry.setPath(parentName);
			view.setTag(fileEntry);
			Logger.info("registerView", "mObseverViews.add View" + view.hashCode());
			registeredViews.add(view);
			Logger.info("registerView", "mObseverViews.size" + registeredViews.size());
		} else {
			Logger.info("registerView", "mObseverViews.contains View" + view.hashCode());
		}
		
		//测试代码
		Logger.debug("DownloadReceiver", "registerView循环开始---mObseverViews.size=" + registeredViews.size());
		// Only logs each registered view's URL, parent and class.
		for (View registeredView : registeredViews) {
			FileEntry tag = (FileEntry) registeredView.getTag();
			Logger.debug("DownloadReceiver", "registerView方法中的遍历---url=" + tag.getName() + "----parent=" + tag.getPath() + "-----view1.getClass().getSimpleName()=" + registeredView.getClass().getSimpleName() + 
					"-----view1.hashcode=" + registeredView.hashCode());
        }
	}
	
	public void unregisterViewsByParent(String strParent) {
		// Matches are collected first and removed afterwards, because removing from
		// registeredViews inside the for-each would throw ConcurrentModificationException. Views
		// registered with a null parent are removed by every call, whatever strParent is.
		ArrayList<View> viewsToDel = new ArrayList<View>();
		for (View view : registeredViews) {
			FileEntry fileEntry = ((FileEntry) view.getTag());
			String strViewParent = fileEntry.getPath();
			
			if (strViewParent == null || strViewParent.equals(strParent)){
				viewsToDel.add(view);
			}
		}
		registeredViews.removeAll(viewsToDel);
	}

	/**
	 * Code 1 shows a storage-full toast. The id leaves both the downloading and installable sets,
	 * but the bean's state and progress stay as they were and no views are refreshed.
	 */
	public void onTaskError(String url, int code) {
		// 1: 存储空间已满
		if (code == 1) {
			Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
		}
		AppInfo downloadBean = AppManager.getInstance()
				.getDownloadBeanByUrl(url);

		if (downloadBean != null) {
			Logger.debug("onTask", "onError--- bean.name=" + downloadBean.getName());
			AppManager.getInstance().removeDownloadingAppId(
					downloadBean.getId());
			AppManager.getInstance()
					.removeInstallableAppId(downloadBean.getId());
		}
	}

	public void onTaskCompleted(String url, long total) {
		AppInfo downloadBean = AppManager.getInstance().getDownloadBeanByUrl(
				url);
		// Skipped when the bean is already APP_DOWNLOADED_NOT_INSTALL, so a repeated completion
		// broadcast does not start a second install. State is saved and views are refreshed before
		// the installer is started by URL.
		if (downloadBean != null
				&& (downloadBean.getAppInstallState() != AppInstallState.APP_DOWNLOADED_NOT_INSTALL)) {
			Logger.debug("onTask",
					"onTaskCompleted---downloadBean.name="
							+ downloadBean.getName());
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			downloadBean.setProgress(100);
			AppManager.getInstance().removeDownloadingAppId(
					downloadBean.getId());
			AppManager.getInstance().addInstallableAppId(downloadBean.getId());
			AppManager.getInstance().save();
			refreshViews();
			InstallUtils.installByUrl(context, url);
		}
	}

	public void onTaskProgress(String url, String progress) {
		AppInfo downloadBean = AppManager.getInstance().getDownloadBeanByUrl(
				url);

		if (downloadBean != null) { // 有可能为null
			// progress must parse as a float. It is stored on the bean when one exists, and
			// progress views are updated even when no bean is found.
			downloadBean.setProgress(Float.parseFloat(progress));
			Logger.debug("onTask",
					"onTaskProgress--- downloadBean=" + downloadBean.getName());
		}

		notifyProgress(url, Float.parseFloat(progress));
	}

	public void onTaskAdded(String url, boolean isWait) {
		Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
		Logger.debug("onTask", "onTaskAdded--- url=" + url);
		addDownloadTask(url, isWait);
	}

	public void setEnabled(boolean enable) {
		enabled = enable;

	}

	// 删除某项下载
	public void onTaskDeleted(String url) {

		// Resets the bean to not installed with progress 0 and removes it from AppManager. App
		// states are reloaded and views refreshed even when the URL has no bean.
		AppInfo downloadBean = AppManager.getInstance().getDownloadBeanByUrl(
				url);

		if (downloadBean != null) {
			Logger.debug("onTask",
					"onTaskDelete--- bean.name=" + downloadBean.getName());
			downloadBean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			downloadBean.setProgress(0);

			AppManager.getInstance().removeDownloadBean(downloadBean);
			AppManager.getInstance().save();
		}

		// 初始化appstates列表
		AppDownloadUtils.init(context);

		refreshViews();
	}

	// 下载队列中暂停一项下载
	public void onTaskPaused(String url, String progress) {
		Logger.debug("onTask", "onTaskPause--- url=" + url);
		AppInfo downloadBean = AppManager.getInstance().getDownloadBeanByUrl(
				url);

		if (downloadBean != null) {
			Logger.debug("onTask",
					"onTaskPause--- bean.name=" + downloadBean.getName());
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
			// The paused progress is stored, and the id leaves the downloading set, which can let
			// refreshViews turn XListView pull-to-refresh back on.
			downloadBean.setProgress(Float.parseFloat(progress));
			AppManager.getInstance().removeDownloadingAppId(downloadBean.getId());
			AppManager.getInstance().save();
		}
		AppDownloadUtils.init(context);

		refreshViews();
	}

	public void onTaskContinued(String url, boolean isWait) {
		// Resuming takes the same path as adding, so the bean is marked downloading or waiting
		// again and its id rejoins the downloading set.
		addDownloadTask(url, isWait);
		Logger.debug("onTask", "onTaskContinue--- url=" + url);
	}

	public void setSuspended(boolean suspend) {
		suspended = suspend;

	}

	public void onFileExists(String url) {
		// Makes the same state change as onTaskCompleted, but without its already-downloaded
		// check. The installer is started and views are refreshed, in that order, even when no
		// bean is found.
		AppInfo downloadBean = AppManager.getInstance().getDownloadBeanByUrl(url);

		if (downloadBean != null) {
			Logger.debug("onTask","onFileExists--- bean.name=" + downloadBean.getName());
			downloadBean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			downloadBean.setProgress(100);
			AppManager.getInstance().removeDownloadingAppId(downloadBean.getId());
			AppManager.getInstance().addInstallableAppId(downloadBean.getId());
			AppManager.getInstance().save();
		}
		InstallUtils.installByUrl(context, url);
		refreshViews();
	}
}
