/*
 * Fetches one page of apps in a category in doInBackground and hands the whole AppListResponse to
 * the listener, unless the cancelled flag is set when the result arrives.
 */
package com.selnotor.other;

import com.selnotor.webservice.WebServiceListener;

public class AppListTask extends WebServiceResponseHandler<AppListResponse> {
    private int category;
    private int pageIndex;
    private int pageSize;
    private boolean cancelled;

    public AppListTask(int category, int pageIndex, int pageSize, WebServiceListener<AppListResponse> listener) {
        super(listener);
        this.category = category;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        cancelled = false;
    }

    @Override
    public Object doInBackground(Object... params) {
        Logger.debug("AppListRequestTask", "AppListRequestTask=" + this.pageIndex
                        + "----mPageSize=" + this.pageSize);
        // Category, page index and page size are passed unchanged from the constructor to
        // RequestHelper.getAppList.
        return RequestHelper.getAppList(this.category, this.pageIndex, this.pageSize);
    }

    @Override
    protected void onResult(int status, BaseResponse response) {
        if (!cancelled) {
            super.getListener().onResponse(status, ((AppListResponse) response));
        }
    }
}
