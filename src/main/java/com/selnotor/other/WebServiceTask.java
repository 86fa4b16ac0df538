package com.selnotor.other;

import com.selnotor.webservice.WebServiceListener;

/**
 * A web-service task whose result is only a code: a non-zero code comes with a ResultException.
 */
public abstract class WebServiceTask<T> extends BaseResponseHandler {

	private WebServiceListener<T> listener;

	public WebServiceTask(WebServiceListener<T> listener) {
		this.listener = listener;
	}

	protected WebServiceListener<T> getListener() {
		return listener;
	}

	protected abstract void onResult(int code, ResultException exception);

	@Override
	public void onResponse(Object result, String response) {
		// A null or other result counts as no answer, so onResult still gets a non-zero code.
		int code = result instanceof BaseResponse ? ((BaseResponse) result).getCode() : BaseResponse.CODE_NO_ANSWER;
		if (listener != null) {
			// Without a listener onResult is skipped, but super.onResponse still runs.
			onResult(code, code == 0 ? null : new ResultException(code, "web service code " + code));
		}
		super.onResponse(result, response);
	}
}
