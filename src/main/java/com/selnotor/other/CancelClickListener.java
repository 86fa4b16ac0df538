/*
 * Dialog button handler whose click, whichever button was pressed, only cancels the dialog it
 * belongs to.
 */
package com.selnotor.other;

import android.content.DialogInterface;

import com.selnotor.activity.ActionBar;

public class CancelClickListener implements DialogInterface.OnClickListener
{

	final ActionBar actionBar;
	public CancelClickListener(ActionBar actionBar)
	{
		this.actionBar = actionBar;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
	
	
}
