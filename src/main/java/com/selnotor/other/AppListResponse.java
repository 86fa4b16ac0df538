/*
 * Parses one page of apps from the "apps" array and reads the "more" flag, which is false when
 * absent.
 */
package com.selnotor.other;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an app list and whether more pages follow.
 */
public class AppListResponse extends BaseResponse {

	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private boolean more;

	public List<AppInfo> getApps() {
		return apps;
	}

	public boolean hasMore() {
		return more;
	}

	@Override
	void parseData(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("apps");
		// The page is built in a local list and assigned only at the end, so a JSONException
		// partway through leaves the previous list, initially empty, in place.
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(RequestHelper.parseApp(array.getJSONObject(i)));
		}
		more = json.optBoolean("more");
		apps = list;
	}
}
