/*
 * Opens HTTP connections to the API and runs the requests the sync services need.
 * getURLConnectionFromApi builds a configured HttpURLConnection. The two getRequest methods send
 * an optional body through it and return the reply either as a string or as a raw stream,
 * gunzipping it when the server reports gzip. getHttpsResponse runs a GET through an Apache
 * HttpClient instead. Each request method stores the HTTP status in responseCode, so a caller
 * reads getResponseCode after the call on the same instance.
 */
package com.dalnonia.flashmemo.service;

import android.os.Build;
import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 公共服务实现类
 */
class SerCommon extends BaseSer {

	/**
	 * 构造方法
	 * @param dbHleper 数据库对象
	 */
	public SerCommon(DatabaseOpenHelper dbHleper) {
		super(dbHleper);
	}
	
	/**
	 * Stays 0 until a request reaches the status line, then holds the status of the latest request
	 * on this instance. A call that fails earlier leaves the previous value in place.
	 */
	private int responseCode;
	
	public int getResponseCode(){
		return responseCode;
	}
	
	/**
	 * 获取Api请求返回结果
	 * @param urlString	请求的Url地址
	 * @param method 请求类型
	 * @param isDoOutput 是否进行putput操作
	 * @param outPutXml 发送内容
	 * @param ticket 用户ticket
	 * @return 返回结果字符串
	 */
	public String getRequestFromApi(String urlString, String method, boolean isDoOutput, String outPutXml, String ticket){
		// Defaults to reading the reply body.
		return getRequestFromApi(urlString, method, isDoOutput, outPutXml, ticket, true);
	}
	
	/**
	 * 获取Api请求返回结果
	 * @param urlString	请求的Url地址
	 * @param method 请求类型
	 * @param isDoOutput 是否进行putput操作
	 * @param outPutXml 发送内容
	 * @param ticket 用户ticket
	 * @param isGetResult 是否获取返回结果集
	 * @return 返回结果字符串
	 */
	public String getRequestFromApi(String urlString, String method, boolean isDoOutput, String outPutXml, String ticket, Boolean isGetResult){
		String result = null;
		try{
			// A null connection, or a null body when isDoOutput is set, throws inside this block
			// and is caught, giving a null result.
			HttpURLConnection conn = getURLConnectionFromApi(urlString, method, ticket, outPutXml == null ? 0 : outPutXml.length());
			conn.setDoOutput(isDoOutput);
			conn.connect();
			if (isDoOutput) {
				OutputStream body = conn.getOutputStream();
				// getBytes with no argument encodes with the platform default charset.
				body.write(outPutXml.getBytes());
				body.close();
			}
			// The status is stored before the body is read, because getInputStream throws for
			// error statuses and the caller can still check the code.
			responseCode = conn.getResponseCode();
			// With isGetResult false the result stays null even on success, so only the status
			// code reports the outcome.
			if (isGetResult == true){
				InputStream inputStreamResult = conn.getInputStream();
	            String generalHeader = conn.getContentEncoding(); 
	            if (generalHeader != null && generalHeader.equals("gzip")){ 
	            	inputStreamResult = new GZIPInputStream(inputStreamResult); 
	            }
				result = Common.getStringFromStream(inputStreamResult);
			}
		}catch (Exception ex) {
			Log.e(TAG, "getRequestFromApi error", ex);
		}
		return result;
	}
	
	/**
	 * 获取Api请求返回Stream
	 * @param urlString	请求的Url地址
	 * @param method 请求类型
	 * @param isDoOutput 是否进行putput操作
	 * @param outPutXml 发送内容
	 * @param ticket 用户ticket
	 * @return 返回Stream
	 */
	public InputStream getRequestStreamFromApi(String urlString, String method, boolean isDoOutput, String outPutXml, String ticket){
		try{
			HttpURLConnection conn = getURLConnectionFromApi(urlString, method, ticket, outPutXml == null ? 0 : outPutXml.length());
			conn.setDoOutput(isDoOutput);
			conn.connect();
			if (isDoOutput) {
				OutputStream body = conn.getOutputStream();
				body.write(outPutXml.getBytes());
				body.close();
			}
			responseCode = conn.getResponseCode();
			// The stream is returned open, and the caller must read and close it.
			InputStream inputStreamResult = conn.getInputStream();
            String generalHeader = conn.getContentEncoding(); 
            if (generalHeader != null && generalHeader.equals("gzip")){ 
            	inputStreamResult = new GZIPInputStream(inputStreamResult); 
            }
			return inputStreamResult;
		}catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "getRequestFromApi error", ex);
		}
		return null;
	}
	
	/**
	 * 获取Api请求连接
	 * @param urlString	请求的Url地址
	 * @param method 请求类型
	 * @param ticket 用户ticket
	 * @param contentLenght 发送内容长度
	 * @return 连接对象，失败时为null
	 */
	public HttpURLConnection getURLConnectionFromApi(String urlString, String method, String ticket, int contentLenght){
		HttpURLConnection conn = null;
		try{
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			// Connecting may take up to 7 seconds, and each read may block for up to 300 seconds.
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(300000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent", "FlashMemo-Android-v0.1b0001");
			// The ticket is sent unchanged in the Authorization header.
			conn.setRequestProperty("Authorization", ticket);
			conn.setRequestProperty("X-origin", helper.getIParamService().getParamValue(PublicEnum.Params.Origin));
			conn.setRequestProperty("AppId", PublicVariable.appId);
			// On API levels above 13 the connection is asked to close after the reply.
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
				conn.setRequestProperty("Connection", "close");
			}
		}catch (Exception ex) {
			Log.e(TAG, "getURLConnectionFromApi error", ex);
			conn = null;
		}
		return conn;
	}
	
	/**
	 * 获取Https请求HttpResponse返回体
	 * @param url 请求的Url地址
	 * @return HttpResponse返回体
	 */
	public HttpResponse getHttpsResponse(String url){
		HttpResponse result = null;
		try{
			// A new client and connection manager are built on every call, with https on port 443,
			// http on port 80 and a 10-second connect timeout.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();    
     
            HttpParams params = new BasicHttpParams();    
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);    
            HttpProtocolParams.setContentCharset(params, "UTF-8");    
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            SchemeRegistry registry = new SchemeRegistry();    
            registry.register(new Scheme("https", sf, 443));    
            registry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));    
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);    
     
            DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params); 
            HttpGet httpPost = new HttpGet(url);
            // On any exception the method returns null and responseCode keeps its earlier value.
            result = httpClient.execute(httpPost);
            responseCode = result.getStatusLine().getStatusCode();
		}catch (Exception e) {
			Log.e("SerCommon.getHttpsResponse", "getHttpsResponse errror:",e);
			e.printStackTrace();
		}
		return result;
	}
	
}
