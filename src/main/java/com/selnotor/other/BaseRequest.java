package com.selnotor.other;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基类: the body is the JSON of fillParams, whose base parameters subclasses extend.
 */
public class BaseRequest {

	protected Reference<Context> contextRef;

	public BaseRequest(Context context) {
		// Weak, so a pending request does not keep its context alive; the context may be gone when
		// it is read.
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * Base parameters: app id, app key and the session id ("" before registration).
	 */
	protected void fillParams(JSONObject object) throws JSONException {
		// Read when buildBody runs, not when the request is created.
		object.put("app_id", PlatformDataHub.sAppId);
		object.put("app_key", PlatformDataHub.sAppKey);
		object.put("session_id", PlatformDataHub.sessionId == null ? "" : new String(PlatformDataHub.sessionId));
	}

	/**
	 * 请求体: fillParams as UTF-8 JSON bytes, null when it fails.
	 */
	protected byte[] buildBody() {
		JSONObject object = new JSONObject();
		try {
			fillParams(object);
			return object.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Callers get null instead of an exception and must check for it.
		return null;
	}
}
