package com.selnotor.listener;

/**
 * 激活结果监听：服务器对安装上报的应答码（7 激活成功，8 激活失败，9 已激活过，其他为失败），在主线程回调
 */
public interface AppActivatedListener {

	/**
	 * Codes other than 7, 8 and 9 also mean failure, so handle a default case.
	 */
	public void onAppActivatedResponse(int responseCode);
}
