/*
 * Click listener that opens the download manager activity. It passes the offer activity's current
 * style as its ordinal under "style" and its orientation under "oriention", so the new screen can
 * match the one it was opened from.
 */
package com.selnotor.other;

import android.content.Intent;
import android.view.View;

import com.selnotor.activity.selnotorDownloadManagerActivity;
import com.selnotor.activity.selnotorOfferAppActivity;

/**
 * 打开下载管理界面
 */
public class OpenDownloadManagerListener implements View.OnClickListener{

	final  selnotorOfferAppActivity activity;
	
	public OpenDownloadManagerListener(selnotorOfferAppActivity activity)
	{
		this.activity=activity;
	}
	

	@Override
	public void onClick(View view)
	{
		Intent intent=new Intent(activity,selnotorDownloadManagerActivity.class);
		intent.putExtra("style",selnotorOfferAppActivity.getStyle(activity).ordinal());
		intent.putExtra("oriention",selnotorOfferAppActivity.getOrientation(activity));
		activity.startActivity(intent);
	}
}
