/*
 * Dialog button handler that installs the app given at construction through ActionBar.installApp
 * with the stored action bar, then cancels the dialog.
 */
package com.selnotor.other;

import android.content.DialogInterface;

import com.selnotor.activity.ActionBar;

public class InstallClickListener implements DialogInterface.OnClickListener
{

	final ActionBar actionBar;
	final AppInfo app;
	
	public InstallClickListener(ActionBar actionBar,
			AppInfo app)
	{
		this.actionBar = actionBar;
		this.app = app;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		ActionBar.installApp(actionBar,app);
		dialog.cancel();
	}

}
