package com.eldafen.yicheng.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings of one HttpConnection exchange and the reader of its answer. Unset values (null,
 * a timeout of 0) leave the connection's defaults; the session cookie is kept between exchanges.
 */
public class HttpSet {
	private String	method;
	private int		timeOut;
	private String	accept;
	private String	contentType;
	private String	cookie;
	private int		contentLength	= -1;

	public String getMethod() {
		return method;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public String getAccept() {
		return accept;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/** The length the server announced, -1 when it sent none. */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/** Reads the whole body as UTF-8 text. */
	public Object receiveData(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}
