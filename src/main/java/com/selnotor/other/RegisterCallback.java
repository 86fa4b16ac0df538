/*
 * Passes a non-empty registration reply to the ServiceAgent after resetting its retry count; a
 * null or empty reply increments the count and schedules handler message 0.
 */
package com.selnotor.other;

/**
 * 注册回调
 *
 */
class RegisterCallback implements ResponseCallback{

	final ServiceAgent agent;
	
	RegisterCallback(ServiceAgent agent)
	{
		this.agent=agent;
	}
	@Override
	public void onResponse(byte[] response) {

		if(response!=null&&response.length>0)
		{
			agent.retryCount=0;
			agent.registerData=response;
			agent.handleRegisterResponse(response);
		}
		else
		{
			Logger.warn("test", "注册失败");
			//注册失败则延时30秒发送消息
			agent.retryCount++;
			agent.handler.sendEmptyMessageDelayed(0,30000L);
		}
	}

}
