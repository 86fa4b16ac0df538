package com.selnotor.other;

import android.content.Context;

import com.selnotor.DianJinPlatform;

/**
 * Web-service calls that answer only with a code.
 */
public class WebServiceApi {

	/**
	 * Reports the installed packages (PackageListRequest) to the server.
	 */
	public static BaseResponse sendRequest() {
		Context context = DianJinPlatform.sContext;
		// The answer carries only a code; DefaultResponse reads it.
		return RequestHelper.post(context, "/packages", new PackageListRequest(context), new DefaultResponse());
	}
}
