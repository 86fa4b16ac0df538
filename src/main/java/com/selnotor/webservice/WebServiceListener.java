package com.selnotor.webservice;

/**
 * Callback for a web service request, with a response code and a typed result.
 */
public abstract class WebServiceListener<T> {

  /**
   * 请求响应监听
   * 
   * @param code 请求响应码
   * @param result 响应结果
   */
  public abstract void onResponse(int code, T result);
}
