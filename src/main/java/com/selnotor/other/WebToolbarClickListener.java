/*
 * Click handler for one browser toolbar button. The image name it was built with picks the action:
 * back, forward, reload, open the current page in another app, or close the window.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebToolbarClickListener implements View.OnClickListener {
	final String action;
	final Context context;
	final BrowserWindow window;
	final BrowserWindow.Toolbar toolbar;
	
	WebToolbarClickListener(BrowserWindow.Toolbar toolbar, BrowserWindow window,
			String action, Context context) {
		this.toolbar = toolbar;
		this.window = window;
		this.action = action;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The action is chosen by an exact match on the image name, so any name not listed makes
		// the click do nothing.
		if (action.equals("dianjin_new_preview_off.png")) {
			toolbar.window.webView.goBack();
		} else if (action.equals("dianjin_new_next_off.png")) {
			toolbar.window.webView.goForward();
		} else if (action.equals("dianjin_new_refresh.png")) {
			toolbar.window.webView.reload();
		} else if (action.equals("dianjin_new_out.png")) {
			// Hands the current page's URL to whichever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse(toolbar.window.webView.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} else if (action.equals("dianjin_new_exit.png")) {
			toolbar.window.close();
		}
	}
}
