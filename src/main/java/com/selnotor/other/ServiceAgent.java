/*
 * Each register call builds and posts the request on a background thread, then hands the raw
 * answer to RegisterCallback on the main thread. A message with what 0 on handler starts another
 * attempt. stop sets a flag that is checked before an answer is delivered and drops pending retry
 * messages, but a request already in flight still completes.
 */
package com.selnotor.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 注册：在后台线程把 PublicKeyRequest POST 到服务器的 /register，应答回到主线程交给 RegisterCallback；
 * 没有应答时 RegisterCallback 30 秒后发消息 0，这里收到就重新注册
 */
public class ServiceAgent {

	private static final String TAG = "ServiceAgent";

	int retryCount = 0;
	byte[] registerData;
	final Handler handler;
	private final Context context;
	private boolean stopped;

	public ServiceAgent(Context context) {
		this.context = context.getApplicationContext();
		// Bound to the main looper, so retry messages and delivered answers both run on the main
		// thread, which is also where stopped is read.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					register();
				}
			}
		};
	}

	public void register() {
		final RegisterCallback callback = new RegisterCallback(this);
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] response = null;
				// 请求体也在后台构建：读取设备信息可能阻塞
				byte[] body = new PublicKeyRequest(context).buildBody();
				// A null body or an IOException leaves response null, and that null is still
				// delivered to the callback.
				if (body != null) {
					try {
						response = HttpUtil.post(context, PlatformDataHub.getServerUrl(context) + "/register", body);
					} catch (IOException e) {
						Logger.warn(TAG, "register: " + e);
					}
				}
				final byte[] result = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery time, so an answer that arrives after stop is
						// dropped instead of reaching the callback.
						if (!stopped) {
							callback.onResponse(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 停止等待中的重试
	 */
	public void stop() {
		stopped = true;
		handler.removeMessages(0);
	}

	/**
	 * 激活上报：POST AppActionRequest 到 /action，返回应答；在后台线程调用
	 */
	public static byte[] postAction(Context context, int appId) throws IOException {
		AppActionRequest request = new AppActionRequest(context);
		request.setAppId(appId);
		return HttpUtil.post(context, PlatformDataHub.getServerUrl(context) + "/action", request.buildBody());
	}

	void handleRegisterResponse(byte[] data) {
		PublicKeyResponse response = new PublicKeyResponse();
		try {
			response.parseResponse(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "handleRegisterResponse: " + e);
		}
	}
}
