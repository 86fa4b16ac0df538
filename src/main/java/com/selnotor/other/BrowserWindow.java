/*
 * Builds a full-screen dialog whose vertical layout stacks a WebView over a Toolbar. The Toolbar
 * creates one ImageButton per asset image and gives each a WebToolbarClickListener that receives
 * the toolbar, this window and the image name. The WebView is a package field so that listener
 * code can reach it, and close() just dismisses the dialog.
 */
package com.selnotor.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * 内置浏览器窗口: a full-screen window with a WebView above a toolbar of five buttons (back,
 * forward, reload, open in the browser, close) that WebToolbarClickListener handles.
 */
public class BrowserWindow extends Dialog {

	WebView webView;

	public BrowserWindow(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		webView = new WebView(context);
		// 页面内的链接留在本窗口打开
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Height 0 with weight 1 lets the WebView take all the height that the fixed 48 dp toolbar
		// leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(new Toolbar(context, this));
		setContentView(layout);
		// The page is loaded only after the client, the JavaScript setting and the layout are in
		// place, so the first page already uses them.
		webView.loadUrl(url);
	}

	public void close() {
		dismiss();
	}

	/**
	 * 浏览器工具栏; each button is named by its image, which is also its action for
	 * WebToolbarClickListener.
	 */
	class Toolbar extends LinearLayout {

		final BrowserWindow window;

		Toolbar(Context context, BrowserWindow window) {
			super(context);
			this.window = window;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			setBackgroundColor(Color.rgb(60, 64, 75));
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dipToPx(context, 48)));
			String[] images = {"dianjin_new_preview_off.png", "dianjin_new_next_off.png",
					"dianjin_new_refresh.png", "dianjin_new_out.png", "dianjin_new_exit.png"};
			for (String image : images) {
				ImageButton button = new ImageButton(context);
				button.setImageDrawable(AssetDrawableLoader.loadDrawable(context, image));
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setOnClickListener(new WebToolbarClickListener(this, window, image, context));
				// Width 0 with weight 1 on each button splits the bar into five equal slots, in
				// the order of the images array.
				addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}
}
