/*
 * Holds one recommended hotel's fields as text, including a price, coordinates, a link and an
 * evaluate count, with plain accessors and no checks.
 */
package com.eldafen.yicheng.bean;

/**
 * A recommended hotel shown on the find screen.
 */
public class HotelRecommendListBean {
	private String id;
	private String wineshopName;
	private String imgUrl;
	private String price;
	/**
	 * Coordinates are strings and must be parsed before being used as numbers.
	 */
	private String lon;
	private String lat;
	private String url;
	/**
	 * Count kept as text, not a number.
	 */
	private String evaluateCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWineshopName() {
		return wineshopName;
	}

	public void setWineshopName(String wineshopName) {
		this.wineshopName = wineshopName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
