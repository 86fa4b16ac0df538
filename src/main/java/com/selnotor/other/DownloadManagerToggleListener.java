/*
 * Click handler that switches the download manager list between edit and normal mode, gives the
 * toggle button the matching image pair, and redraws the list.
 */
package com.selnotor.other;

import android.view.View;
import android.widget.Button;

import com.selnotor.activity.selnotorDownloadManagerActivity;

public class DownloadManagerToggleListener implements View.OnClickListener {
	final selnotorDownloadManagerActivity activity;
	final Button button;
	final ButtonStyleConfig buttonStyle;
	
	public DownloadManagerToggleListener(selnotorDownloadManagerActivity activity, Button button, ButtonStyleConfig style) {
		this.activity = activity;
		this.button = button;
		buttonStyle = style;
	}

	@Override
	public void onClick(View v) {
		// Reads the adapter's current mode and stores its negation, so each click alternates the
		// mode.
		selnotorDownloadManagerActivity.getAdapter(activity).setEditMode(
				!selnotorDownloadManagerActivity.getAdapter(activity).isEditMode());

		// This check runs after the flip, so the "on" images show while edit mode is active and
		// the "off" images once it ends.
		if (selnotorDownloadManagerActivity.getAdapter(activity).isEditMode()) {
			AssetDrawableLoader.setToggleBackground(activity, button,
					buttonStyle.getOnPressedImage(), buttonStyle.getOnNormalImage());
		} else {
			AssetDrawableLoader.setToggleBackground(activity, button,
					buttonStyle.getOffPressedImage(), buttonStyle.getOffNormalImage());
		}
		// Redraws so that each row picks up the new mode.
		selnotorDownloadManagerActivity.getAdapter(activity).notifyDataSetChanged();
	}

}
