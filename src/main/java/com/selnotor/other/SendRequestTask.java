package com.selnotor.other;

import com.selnotor.webservice.WebServiceListener;

/**
 * Task with no result payload; the listener only ever receives the result code.
 */
public class SendRequestTask extends WebServiceTask<Void> {

    public SendRequestTask(WebServiceListener<Void> listener) {
        super(listener);
    }
    
    /**
     * 实现后台方法
     */
    @Override
    public Object doInBackground(Object... params) {
        return WebServiceApi.sendRequest();
    }
    
    @Override
    protected void onResult(int code, ResultException resultException) {

        // The exception is ignored and the data argument is always null.
        getListener().onResponse(code, null);
    }
}
