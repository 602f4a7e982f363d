/*
 * Holds one public string, loading_url, read and written directly without accessors.
 */
package com.eldafen.yicheng.bean;

public class StartImgBean {
	public String loading_url;
}
