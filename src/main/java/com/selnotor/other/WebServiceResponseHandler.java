/*
 * Base for response handlers that give a subclass hook the code and object of a BaseResponse, then
 * run the base handler.
 */
package com.selnotor.other;

import com.selnotor.webservice.WebServiceListener;

public abstract class WebServiceResponseHandler<T> extends BaseResponseHandler {

	protected WebServiceListener<T> listener;

	public WebServiceResponseHandler(WebServiceListener<T> listener) {
		this.listener = listener;
	}

	protected WebServiceListener<T> getListener() {
		return listener;
	};

	protected abstract void onResult(int code, BaseResponse response);

	@Override
	public void onResponse(Object result, String response) {
		// With no listener the hook is skipped but the base handler still runs. The result must be
		// a BaseResponse, or the cast throws.
		if (listener != null) {
			BaseResponse serviceResponse = (BaseResponse) result;
			onResult(serviceResponse.getCode(), serviceResponse);
		}
		super.onResponse(result, response);
	}
}
