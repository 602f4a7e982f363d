/*
 * Sends one HTTP request per sendMsg call over a new HttpURLConnection set up from the HttpSet,
 * and passes the response stream of a status-200 reply to httpSet.receiveData, whose result
 * getRecvData returns. The HttpSet is written back with the response cookie and content length. On
 * failure sendMsg returns false and records a code and a message for getErrCode and getErrMsg: -11
 * for opening, -21 for sending, -31 for the response.
 */
package com.eldafen.yicheng.http;

import com.eldafen.yicheng.common.MyLog;
import com.eldafen.yicheng.common.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {
	private String URL;
	private HttpURLConnection urlCon;
	private int errCode;
	private String errMsg;
	private Object data;
	private static final   long serialVersionUID = -8576553457942740493L;

	public HttpConnection(String url) {
		URL = url;
	}
	
	private boolean open() {
		
		boolean lRet = false;
		try{
			URL url = new URL(URL);
			urlCon = (HttpURLConnection) url.openConnection();
			lRet = true;
		}catch(Exception e){
			errCode = -11;
			errMsg = e.getMessage();
		}
		
		return lRet;
	}
	
	public boolean sendMsg(byte[] msgBytes, HttpSet httpSet) {
		
		if(!open())
			return false;
		boolean lRet = false;
		OutputStream out = null;
		InputStream in = null;
		
		try{
			try{
				if(!Utils.isNullOrEmpty(httpSet.getMethod()))
					urlCon.setRequestMethod(httpSet.getMethod());
				// Zero keeps the connection's default timeouts; any other value sets both the
				// connect and read limits, in milliseconds.
				if(httpSet.getTimeOut() != 0){
					urlCon.setConnectTimeout(httpSet.getTimeOut()); //设置连接超时时间
					urlCon.setReadTimeout(httpSet.getTimeOut()); // 设置读取超时时间
				}
				if(!Utils.isNullOrEmpty(httpSet.getAccept()))
					urlCon.addRequestProperty("Accept", httpSet.getAccept());
				if(!Utils.isNullOrEmpty(httpSet.getContentType()))
					urlCon.addRequestProperty("Content-Type", httpSet.getContentType());
				if(!Utils.isNullOrEmpty(httpSet.getCookie())){
					MyLog.d("发送时的sessionID %s", "***");
					urlCon.setRequestProperty("Cookie", httpSet.getCookie());
				}
				urlCon.setDoOutput(true);
				urlCon.setDoInput(true);
				
				MyLog.d("发送url: %s", URL);
				
				// All headers must be set before this point, because getOutputStream starts the
				// connection; a null or empty body sends no Content-Length.
				if(msgBytes != null && msgBytes.length > 0){
					urlCon.setRequestProperty("Content-Length", String.valueOf(msgBytes.length));
					out = urlCon.getOutputStream();
					out.write(msgBytes);
					out.flush();
				}
			}catch(Exception e){
				errCode = -21;
				errMsg = e.getMessage();
				return lRet;
			}
			try {
				int httpState = urlCon.getResponseCode();
				// Any other status fails, so a 404, for example, gives the message
				// "httpState=[404]".
				if(HttpURLConnection.HTTP_OK != httpState){
					errCode = -31;
					errMsg = "httpState=[" + httpState + "]";
					return lRet;
				}
				
				String JSessionId = urlCon.getHeaderField( "Set-Cookie" );//取cookie
				MyLog.d("截取前sessionId: %s", "***");
				// Cuts at the first semicolon, so "id=abc; Path=/" becomes "id=abc"; when the
				// header is absent, null replaces the stored cookie.
				if(!Utils.isNullOrEmpty(JSessionId) && JSessionId.indexOf( ";" ) >= 0)
					JSessionId= JSessionId.substring( 0, JSessionId.indexOf( ";" ) );//去掉多余字段
				httpSet.setCookie(JSessionId);
				
				httpSet.setContentLength(urlCon.getContentLength());
				in = urlCon.getInputStream();
				data = httpSet.receiveData(in);
				lRet = true;
			}catch(Exception e){
				errCode = -31;
				errMsg = e.getMessage();
			}
		}finally{
			// Reached on every return after open succeeded, so the next call always opens a new
			// connection.
			close(in);
			close(out);
			urlCon.disconnect();
			urlCon = null;
		}

		return lRet;
	}

	private void close(InputStream in){
		try{
			if(in != null){
				in.close();
			}
		}catch(Exception e){

		}
	}
	
	private void close(OutputStream out){
		try{
			if(out != null){
				out.close();
			}
		}catch(Exception e){

		}
	}
	
	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
	
	public Object getRecvData(){
		return data;
	}
}
