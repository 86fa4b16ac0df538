/*
 * Click listener that closes the given offer activity by calling finish on it whenever the
 * attached view is clicked.
 */
package com.selnotor.other;

import android.view.View;

import com.selnotor.activity.selnotorOfferAppActivity;

public class CloseActivityListener implements View.OnClickListener {

	final selnotorOfferAppActivity activity;
	
	public CloseActivityListener(selnotorOfferAppActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public void onClick(View view) {
		
		activity.finish();
	}

}
