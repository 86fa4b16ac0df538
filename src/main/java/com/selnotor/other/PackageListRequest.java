/*
 * Builds a request that adds the package names of installed non-system apps, under "app_list", to
 * the base parameters.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListRequest extends BaseRequest {

	private Context context;

	public PackageListRequest(Context context) {
		super(context);
		this.context = context;
	}

	private ArrayList<String> getUserPackages(Context context) {

		ArrayList<String> packages = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infoList = pm.getInstalledPackages(0);

		for (PackageInfo info : infoList) {
			int flag = info.applicationInfo.flags;
			// Packages whose application flags include FLAG_SYSTEM are skipped, so only apps
			// without that flag are sent.
			if ((flag & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packages.add(info.packageName);
			}
		}
		return packages;

	}

	@Override
	protected void fillParams(JSONObject object) throws JSONException {
		super.fillParams(object);

		// The package list is read again from PackageManager every time the body is filled, after
		// the base fields are added.
		object.put("app_list", new JSONArray(getUserPackages(context)));
	}
}
