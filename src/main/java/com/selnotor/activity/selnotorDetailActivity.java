/*
 * Shows the detail screen for one app. The app arrives as a serialized AppInfo under "detail" in
 * the launching intent. onCreate builds a DetailView, binds the app's fields to it, and registers
 * its download bar with the DownloadReceiver singleton, keyed by the app's download URL and tagged
 * with this class's simple name. It then queues an AppDetailTask whose response goes to a
 * DetailResponseListener bound to this activity. onResume refreshes the install data and
 * re-applies the app to the view, and onDestroy unregisters by the same tag and disables the
 * receiver. The platform app id, app key and public key are saved with the instance state and
 * written back into PlatformDataHub when the activity is recreated.
 */
package com.selnotor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selnotor.DianJinPlatform;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.other.AppDetailTask;
import com.selnotor.other.AppDownloadUtils;
import com.selnotor.other.AppInfo;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.DetailResponseListener;
import com.selnotor.other.InstallUtils;
import com.selnotor.other.Logger;
import com.selnotor.other.PlatformDataHub;
import com.selnotor.other.RequestQueue;
import com.selnotor.other.SdkStats;

public class selnotorDetailActivity extends Activity implements View.OnClickListener {
	private  String logTag = selnotorDetailActivity.class.getSimpleName();

	private  AppInfo detail;
	private DetailView detailView;

	public static String getLogTag(selnotorDetailActivity activity) {
		return activity.logTag;
	}

	public static DetailView getDetailView(selnotorDetailActivity activity) {
		return activity.detailView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        // 展开收起
		case 10103:
		case 10104:
		case 300011:
			// The expanded or collapsed state lives only in which description view is visible.
			// Each click swaps the two views and relabels the expand button to match.
			if (detailView.shortDescription.getVisibility() == View.VISIBLE) {
				detailView.shortDescription.setVisibility(View.GONE);
				detailView.fullDescription.setVisibility(View.VISIBLE);
				detailView.expandButton.setText("-收缩");
			} else {
				detailView.shortDescription.setVisibility(View.VISIBLE);
				detailView.fullDescription.setVisibility(View.GONE);
				detailView.expandButton.setText("+展开");
			}
			break;
		case 300007:
			// Finishes with RESULT_OK and an empty Intent, so a caller waiting for a result sees
			// success but gets no extras.
			setResult(Activity.RESULT_OK, new Intent());

			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared context only when none is stored yet, using the application context
		// rather than this activity.
		if(DianJinPlatform.sContext == null){
			DianJinPlatform.sContext = getApplicationContext();
		}
		if (savedInstanceState != null) {// 恢复之前的数据
			Logger.debug(logTag,"savedInstanceState != null");
			PlatformDataHub.setAppId(savedInstanceState.getInt("appId",0));
			PlatformDataHub.setAppKey(savedInstanceState.getString("appKey"));
			// The logged value is the one still in memory, because the restored key is written
			// only on the next line.
			Logger.debug("getPublicKey","onCreate---->PlatformDataHub.sPublicKey="+PlatformDataHub.sPublicKey);
			PlatformDataHub.sPublicKey = savedInstanceState.getString("key");
			// Stats are initialised again only on recreation, using the app key that was just
			// restored.
			SdkStats.init(DianJinPlatform.sContext, PlatformDataHub.sAppKey, "dianjin_sdk");
		}
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailView = new DetailView(this, getIntent().getIntExtra("style", 0));

		detailView.fullDescription.setOnClickListener(this);
		detailView.shortDescription.setOnClickListener(this);
		setContentView(detailView);

		applyOrientation(getIntent().getIntExtra("oriention", 0));
		// The intent must carry "detail". Both bindDetail and the receiver registration
		// dereference it straight away.
		detail = (AppInfo) getIntent().getSerializableExtra("detail");
		bindDetail(detail);
		// The parent tag given here must match the one used in onDestroy, or the bar stays
		// registered after this screen is gone.
		DownloadReceiver.getInstance().registerView(detailView.getDownloadBar(), detail.getDownloadUrl(), selnotorDetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setEnabled(true);
		requestDetail(this, detail.getId());
	}

    @Override
    protected void onDestroy() {
        DownloadReceiver.getInstance().unregisterViewsByParent(selnotorDetailActivity.class.getSimpleName());
        DownloadReceiver.getInstance().setEnabled(false);
        super.onDestroy();
    }

    @Override
	protected void onPause() {
		SdkStats.onPause(this);
		super.onPause();
	}



	@Override
	protected void onResume() {
		// Install data is refreshed before the app's state is synced, and the view is redrawn
		// last, so returning from elsewhere shows the current state.
		InstallUtils.refresh();
		AppDownloadUtils.syncState(this, detail);
		detailView.setAppInfo(detail);
		SdkStats.onResume(this);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(logTag,"onSaveInstanceState方法");
		outState.putInt("appId", PlatformDataHub.sAppId);
		outState.putString("appKey", PlatformDataHub.sAppKey);
		outState.putString("key", PlatformDataHub.sPublicKey);
		super.onSaveInstanceState(outState);
	}



	/**
	 * 0 selects landscape, 1 selects portrait, and any other value follows the sensor. The intent
	 * default of 0 therefore gives landscape.
	 */
	private  void applyOrientation(int oriention) {
		if (oriention == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (oriention == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private void requestDetail(Context context, int id) {
		AppDetailTask task = new AppDetailTask(id, new DetailResponseListener(
				this));
		RequestQueue.add(task);
	}

	private void bindDetail(AppInfo detail) {
		detailView.nameView.setText(detail.getName());
		detailView.expandButton.setOnClickListener(this);

		String size = DensityUtil.formatSize(this, detail.getSize());
		// Appends rather than replacing the text, so anything already in infoView stays in front.
		// For example, version "1.2" adds "1.2 | " followed by the formatted size.
		detailView.infoView.append(String.format("%s | %s",
				detail.getVersion(), size));
		// The page indicator takes the gallery's item count at bind time and does not update if
		// the gallery changes later.
		detailView.indicator.setCount(detailView.screenshotGallery.getCount());

		detailView.setAppInfo(detail);

		// Gives the action bar's download bar the total size, so its progress updates can show a
		// remaining size.
		detailView.getActionBar().downloadBar.setTotalFileSize(detail.getSize());
		detailView.backButton.setOnClickListener(this);
	}
}
