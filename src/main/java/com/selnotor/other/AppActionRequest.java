/*
 * Builds a request whose JSON body carries an app id and an action code.
 */
package com.selnotor.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActionRequest extends BaseRequest {
	public AppActionRequest(Context context) {
		super(context);
	}

	private int appId;
	/**
	 * No setter exists for this field, so every request sends action 1.
	 */
	private int action=1;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	@Override
	protected void fillParams(JSONObject object) throws JSONException {
		object.put("app_id", appId);
		object.put("action", action);
	}
}
