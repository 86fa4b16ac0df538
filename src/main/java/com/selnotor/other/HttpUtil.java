/*
 * Sends HTTP requests through Apache HttpClient and returns the response body as bytes. post wraps
 * the content in an entity and hands it to executeRequest. executeRequest builds a fresh client
 * from createHttpClient for each call, runs the request and returns the body only for status 200.
 * When NetworkUtil.shouldUseProxy says so, the client routes through the system's default proxy
 * host and port.
 */
package com.selnotor.other;

import android.content.Context;
import android.net.Proxy;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HttpUtil
 * 处理http请求的工具类
 */
public final class HttpUtil {
	
	
	/**
	 * Each call builds a new client with its own thread-safe connection manager. Only the http
	 * scheme on port 80 is registered, and connecting and reading each time out after 5000 ms.
	 */
	public static DefaultHttpClient createHttpClient(Context context)
	{
		HttpParams params=new BasicHttpParams();
		//关闭陈旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		//设置连接超时
		HttpConnectionParams.setConnectionTimeout(params,5000);
		//设置读取超时
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		
		SchemeRegistry registry=new SchemeRegistry();
		registry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
		ClientConnectionManager manager=new ThreadSafeClientConnManager(params,registry);
		DefaultHttpClient client=new DefaultHttpClient(manager,params);
		
		// The proxy is set on the finished client's params, so it applies to every request this
		// client sends.
		if(NetworkUtil.shouldUseProxy(context))
		{
			//如果使用代理模式则设置代理ip
			HttpHost httpHost=new HttpHost(Proxy.getDefaultHost(),Proxy.getDefaultPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		}
		return client;
	}
	
	 /**
     * 执行网络请求
     * @param url  请求url
     * @param httpEntity 请求参数
     * @param method (GET或POST)
     * @return 请求返回的byte数组
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    private static byte[] executeRequest(final Context context,String url, HttpEntity httpEntity,String method) throws ClientProtocolException, IOException {
    	 
    	 // Only the exact, case-sensitive strings "POST" and "GET" build a request.
    	 HttpUriRequest request = null;
    	 HttpResponse response=null;
    	 try {

             if ("POST".equals(method)) {
                 HttpPost postRequest = new HttpPost(url);
                 // A null entity sends a POST with no body.
                 if (httpEntity != null) {
                     postRequest.setEntity(httpEntity);
                 }
                 request = postRequest;
             } else if ("GET".equals(method)) {
                 request = new HttpGet(url);
             }
             DefaultHttpClient httpClient=createHttpClient(context);
             response=httpClient.execute(request);
             // A status other than 200 returns null, and so does a 200 with no entity, so callers
             // cannot tell these cases apart from the result alone. Network errors propagate as
             // exceptions.
             if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
             HttpEntity entity=response.getEntity();
             if(entity!=null)
            	return EntityUtils.toByteArray(entity);
             else
            	return null;
             }
             return null;
    	 }
    	 finally{
    		 // Runs on every exit, after the body has already been copied into the byte array, so
    		 // the connection is released even when reading or executing throws.
    		 if(request!=null){
       		   request.abort();
       		  }
    	 }
    }
    
    /**
     * 使用POST网络请求
     * @param context
     * @param url    请求url
     * @param content 请求内容
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static byte[] post(Context context,String url,byte[] content) throws ClientProtocolException, IOException
    {
    	// Sends content as the raw POST body.
    	ByteArrayEntity entity=new ByteArrayEntity(content);
    	return executeRequest(context,url,entity,"POST");
    }

}
