/*
 * Builds a one-row view: the app name at its natural width, ellipsized at the end, and a
 * DownloadBar that takes the rest of the width. The constructor fills both from the given app.
 * setupDownloadInfo can be called again later to refresh them for the same app or another one.
 */
package com.selnotor.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotor.other.AppInfo;
import com.selnotor.other.DensityUtil;

/**
 * 横幅: one app's name beside its DownloadBar; setupDownloadInfo shows the app's current state.
 */
public class BannerView extends LinearLayout {

	private TextView nameView;

	private DownloadBar downloadBar;

	public BannerView(Context context, AppInfo app, DownloadBar.BarColor color) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtil.dipToPx(context, 6);
		setPadding(padding, padding, padding, padding);
		nameView = new TextView(context);
		nameView.setTextSize(16);
		nameView.setTextColor(Color.BLACK);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(0, 0, padding, 0);
		addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		downloadBar = new DownloadBar(context, color);
		// Width 0 with weight 1 makes the bar take all the space the name leaves.
		addView(downloadBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		setupDownloadInfo(app);
	}

	public void setupDownloadInfo(AppInfo app) {
		nameView.setText(app.getName());
		downloadBar.setDownloadStatus(app);
	}
}
