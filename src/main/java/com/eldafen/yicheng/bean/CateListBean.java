/*
 * Holds one food place's fields, all as text, including an address, coordinates, a link and an
 * evaluate count, with plain accessors.
 */
package com.eldafen.yicheng.bean;

/**
 * A food place shown on the find screen.
 */
public class CateListBean {
	private String id;
	private String name;
	private String imgUrl;
	private String address;
	/**
	 * Longitude and latitude are strings, so they must be parsed to numbers before use.
	 */
	private String lon;
	private String lat;
	private String url;
	/**
	 * The count is text, so "10" sorts before "9" if compared as strings.
	 */
	private String evaluateCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEvaluateCount() {
		return evaluateCount;
	}

	public void setEvaluateCount(String evaluateCount) {
		this.evaluateCount = evaluateCount;
	}
}
