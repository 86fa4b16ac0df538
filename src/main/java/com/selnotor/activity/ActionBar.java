/*
 * Lays out a styled action button on the right and the app's DownloadBar filling the space to its
 * left. Button clicks become download-controller calls chosen by the app's current install state.
 * setAppInfo must run before clicks do anything: it stores the AppInfo, updates the bar, sets the
 * label and restyles the button. A click while offline only shows a toast. For a finished
 * download, a dialog asks before installing through InstallClickListener.
 */
package com.selnotor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnotor.DianJinPlatform;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AppInstallStates.AppInstallState;
import com.selnotor.other.AppManager;
import com.selnotor.other.AssetDrawableLoader;
import com.selnotor.other.ButtonFactory;
import com.selnotor.other.CancelClickListener;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.DownloadController;
import com.selnotor.other.InstallClickListener;
import com.selnotor.other.InstallUtils;
import com.selnotor.other.NetworkUtil;

/**
 * 详情页的操作条: the app's DownloadBar and one button that downloads, pauses and continues like the
 * offer wall's row button; installing asks first.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Package-visible so that DetailView.getDownloadBar can hand it out.
	 */
	DownloadBar downloadBar;

	private Button actionButton;

	private DianJinPlatform.OfferWallStyle style;

	private AppInfo app;

	public ActionBar(Context context, DianJinPlatform.OfferWallStyle style) {
		super(context);
		this.style = style;
		int padding = DensityUtil.dipToPx(context, 6);
		setPadding(0, padding, 0, padding);
		actionButton = ButtonFactory.createButton(ButtonFactory.ButtonType.INSTALL, style);
		// A fixed id is needed so the bar's LEFT_OF rule below can refer to the button, and it
		// must be set before that rule is built.
		actionButton.setId(300012);
		actionButton.setOnClickListener(this);
		addView(actionButton);
		// BarColor is picked by the style's ordinal, so both enums must keep the same order and
		// length; for example PINK (ordinal 2) maps to BarColor's third value.
		downloadBar = new DownloadBar(context, DownloadBar.BarColor.values()[style.ordinal()]);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, 300012);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = DensityUtil.dipToPx(context, 10);
		addView(downloadBar, params);
	}

	/**
	 * Maps a state to the button text. Downloading and waiting both show the pause label because a
	 * click in either state pauses.
	 */
	private static String label(AppInstallState state) {
		switch (state) {
		case APP_CAN_UPDATE:
			return "升级";
		case APP_DOWNLOAD_PAUSE:
			return "继续";
		case APP_DOWNLOADED_NOT_INSTALL:
			return "安装";
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			return "暂停";
		case APP_INSTALLED:
			return "已安装";
		default:
			return "下载";
		}
	}

	public void setAppInfo(AppInfo app) {
		this.app = app;
		downloadBar.setDownloadStatus(app);
		AppInstallState state = app.getAppInstallState();
		actionButton.setText(label(state));
		// The wall's install-button look
		AssetDrawableLoader.applyButtonStyle(getContext(), actionButton, style, state != AppInstallState.APP_INSTALLED);
	}

	/**
	 * 启动安装程序 for the downloaded file
	 */
	public static void installApp(ActionBar actionBar, AppInfo app) {
		InstallUtils.installByUrl(actionBar.getContext(), app.getDownloadUrl());
		// Launches the installer first, then records the app id as installable in AppManager.
		AppManager.getInstance().addInstallableAppId(app.getId());
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		// Clicks that arrive before setAppInfo are ignored.
		if (app == null) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (app.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			// Puts this object into AppManager's records before the download starts; if a record
			// already exists for the same url, this object replaces it.
			AppManager.getInstance().addDownloadBean(app);
			DownloadController.startDownload(context, app.getDownloadUrl(), app.getName());
			break;
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			DownloadController.pauseDownload(context, app.getDownloadUrl());
			break;
		case APP_DOWNLOAD_PAUSE:
			DownloadController.resumeDownload(context, app.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("下载完成，是否安装" + app.getName() + "？")
					.setPositiveButton("安装", new InstallClickListener(this, app))
					.setNegativeButton("取消", new CancelClickListener(this)).show();
			break;
		// APP_INSTALLED reaches this branch and does nothing.
		default:
			break;
		}
	}
}
