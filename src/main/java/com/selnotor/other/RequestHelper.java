package com.selnotor.other;

import android.content.Context;

import com.selnotor.DianJinPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the offer-wall requests to the server address from the manifest and parses the answers.
 * No network or a bad answer gives a response with a non-zero code and no data.
 */
public class RequestHelper {

	private static final String TAG = "RequestHelper";

	/**
	 * 应用列表的一页 (page from 1).
	 */
	public static AppListResponse getAppList(final int listId, final int page, final int size) {
		// With sContext still null, post finds no network and returns CODE_NO_ANSWER.
		Context context = DianJinPlatform.sContext;
		BaseRequest request = new BaseRequest(context) {
			@Override
			protected void fillParams(JSONObject object) throws JSONException {
				super.fillParams(object);
				object.put("list_id", listId);
				object.put("page", page);
				object.put("size", size);
			}
		};
		return post(context, "/applist", request, new AppListResponse());
	}

	/**
	 * 应用详情
	 */
	public static AppDetailResponse getAppDetail(final int appId) {
		Context context = DianJinPlatform.sContext;
		BaseRequest request = new BaseRequest(context) {
			@Override
			protected void fillParams(JSONObject object) throws JSONException {
				super.fillParams(object);
				object.put("app_id", appId);
			}
		};
		return post(context, "/detail", request, new AppDetailResponse());
	}

	/**
	 * Posts the request's body to getServerUrl + path and lets the response parse the answer.
	 */
	static <R extends BaseResponse> R post(Context context, String path, BaseRequest request, R response) {
		// Preset, so no network, a null answer or any exception all leave a non-zero code.
		response.code = BaseResponse.CODE_NO_ANSWER;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Logger.warn(TAG, path + ": no network");
			return response;
		}
		try {
			byte[] answer = HttpUtil.post(context, PlatformDataHub.getServerUrl(context) + path, request.buildBody());
			if (answer != null) {
				response.parseResponse(new String(answer, "UTF-8"));
			}
		} catch (Exception e) {
			Logger.warn(TAG, path + ": " + e);
		}
		Logger.debug(TAG, path + " code=" + response.getCode());
		return response;
	}

	/**
	 * AppInfo.fromJson plus the app's id and size.
	 */
	static AppInfo parseApp(JSONObject json) {
		AppInfo app = AppInfo.fromJson(json);
		// optInt gives 0 when app_id or app_size is missing or not a number.
		app.setId(json.optInt("app_id"));
		app.setSize(json.optInt("app_size"));
		return app;
	}
}
