/*
 * Holds one post of a personal page: an id, a link, its content and a time, all as text.
 */
package com.eldafen.yicheng.bean;

/**
 * One post of a user's personal page; time is yyyy-MM-dd HH:mm:ss.
 */
public class PersonalDataListBean {
	/**
	 * tid is kept as text with plain accessors.
	 */
	private String tid;
	private String url;
	private String content;
	/**
	 * Text, so it must be parsed before comparing times.
	 */
	private String time;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
