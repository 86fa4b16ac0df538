/*
 * Group-click handler for an expandable list that consumes every tap on a group header.
 */
package com.selnotor.other;

import android.view.View;
import android.widget.ExpandableListView;

import com.selnotor.activity.selnotorDownloadManagerActivity;

public class NoGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final selnotorDownloadManagerActivity activity;
	
	public NoGroupClickListener(selnotorDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true marks the click as handled, so the list does not expand or collapse the
		// group itself.
		return true;
	}



}
