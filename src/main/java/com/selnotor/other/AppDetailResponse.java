package com.selnotor.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one app; getApp() is null unless the code is 0.
 */
public class AppDetailResponse extends BaseResponse {

	private AppInfo app;

	public AppInfo getApp() {
		return app;
	}

	@Override
	void parseData(JSONObject json) throws JSONException {
		// A missing "app" object throws JSONException, and app stays null.
		app = RequestHelper.parseApp(json.getJSONObject("app"));
	}
}
