/*
 * Single-method callback that receives a response body as raw bytes.
 */
package com.selnotor.other;

/**
 * 回调接口
 *
 */
public interface ResponseCallback { 
	
    public void onResponse(byte[] response);     
}
