/*
 * Click handler that finishes the download manager activity it was built with, whatever view was
 * clicked.
 */
package com.selnotor.other;

import android.view.View;

import com.selnotor.activity.selnotorDownloadManagerActivity;

public class FinishClickListener implements View.OnClickListener {
	final selnotorDownloadManagerActivity activity;
	
	public FinishClickListener(selnotorDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
