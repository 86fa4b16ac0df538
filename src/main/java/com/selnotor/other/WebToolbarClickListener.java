package com.selnotor.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Picks the toolbar action by the image name it was created with; any unmatched name does nothing.
 */
class WebToolbarClickListener implements View.OnClickListener {
	final String action;
	final Context context;
	final BrowserWindow presenter;
	final BrowserWindow.Toolbar owner;
	
	WebToolbarClickListener(BrowserWindow.Toolbar owner, BrowserWindow presenter,
			String action, Context context) {
		this.owner = owner;
		this.presenter = presenter;
		this.action = action;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (action.equals("dianjin_new_preview_off.png")) {
			owner.outer.webView.goBack();
		} else if (action.equals("dianjin_new_next_off.png")) {
			owner.outer.webView.goForward();
		} else if (action.equals("dianjin_new_refresh.png")) {
			owner.outer.webView.reload();
		} else if (action.equals("dianjin_new_out.png")) {
			// Opens the current page in an external viewer; a null current URL would make parsing
			// fail.
			Uri uri = Uri.parse(owner.outer.webView.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} else if (action.equals("dianjin_new_exit.png")) {
			owner.outer.close();
		}
	}
}
