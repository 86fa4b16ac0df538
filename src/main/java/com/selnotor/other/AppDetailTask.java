/*
 * Background request for one app's details: doInBackground fetches by the stored id, and onResult
 * casts the response to AppDetailResponse and passes its app to the listener.
 */
package com.selnotor.other;

import com.selnotor.webservice.WebServiceListener;

public class AppDetailTask extends WebServiceResponseHandler<AppInfo> {
    private int appId;

    public AppDetailTask(int appId, WebServiceListener<AppInfo> listener) {
        super(listener);
        this.appId = appId;
    }

    @Override
    public Object doInBackground(Object... params) {
        return RequestHelper.getAppDetail(this.appId);
    }

    @Override
    protected void onResult(int status, BaseResponse response) {
        super.getListener().onResponse(status, ((AppDetailResponse) response).getApp());
    }
}
