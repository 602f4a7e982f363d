/*
 * Fetches a URL with an Apache HttpClient GET and turns a JSON object body into a flat map of
 * strings. sendMsgByJson builds a new HttpSet and calls sendMsg, which runs the request, keeps the
 * body only on status 200 and passes it to parseJsonMulti. A network or parsing failure is logged
 * and ends in an empty map rather than an exception reaching the caller.
 */
package com.eldafen.yicheng.http;

import android.util.Log;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.common.MyLog;
import com.eldafen.yicheng.common.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {
	interface ParamsGenerator {
		String genParams(Map<String, Object> params);
	}

	
	/**
	 * 发送网络请求（GET），把返回的json数据结果转换成Java Map返回给调用者
	 * @param url
	 * @param params
	 * @param application
	 * @param httpSet
	 * @return
	 */
	public static Map<String, Object> sendMsg(String url,
			Map<String, Object> params, BaseApplication application, HttpSet httpSet) {
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResponse;
		// Stays empty when the status is not 200 or the request throws, and parseJsonMulti turns
		// that into an empty map.
		String strResult = "";
		try {
		HttpClient httpclient = new DefaultHttpClient();        
		httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
			strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			} catch (ClientProtocolException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			}
		Log.i("----------------------", "--------------strResult---------------"+strResult);
		
	return parseJsonMulti(strResult);
	}
	
	public static Map<String, Object> sendMsgByJson(String url, Map<String, Object> params, BaseApplication application) {
		HttpSet httpSet = new HttpSet();
		return sendMsg(url, params, application, httpSet);
	}
	
	
	////////////////////////json数据结果转换成Java Map/////////////////////////////////////	

	public static Map<String,Object> parseJsonMulti(String strResult) {
		Map<String,Object> serverRes = new HashMap<String,Object>();
		try {
			// A null or empty body skips parsing and returns the empty map.
			if(strResult!=null && !Utils.isNullOrEmpty(strResult)){
			
			JSONTokener jsonIn=new JSONTokener(strResult);
			JSONObject json = new JSONObject(jsonIn);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {// 遍历JSONObject
	
				String key = it.next();
				// getString converts non-string values such as numbers to text, so every stored
				// value is a String; values that Utils.isNullOrEmpty rejects are dropped.
				String value=json.getString(key);
				if(!Utils.isNullOrEmpty(value)){
					Log.i("----------------------", "--------------key-------value--------"+key+"-----"+value);
					serverRes.put(key, value);
					
				}
				
			}
		}
		} catch (JSONException e) {
			// A syntax error, or a body that is no JSON object (an array or a plain value), gives
			// an empty map.
			MyLog.d("json出错: %s", e.getMessage());
			e.printStackTrace();
		}
		
		
		return serverRes;
	}	
}
