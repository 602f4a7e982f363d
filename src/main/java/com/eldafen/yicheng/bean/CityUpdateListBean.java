/*
 * Holds one city's id, name and mark as strings, with plain accessors and no checks.
 */
package com.eldafen.yicheng.bean;

/**
 * A city row of the local city cache (see DbOperate).
 */
public class CityUpdateListBean {
	private String id;
	private String cityName;
	private String cityMark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityMark() {
		return cityMark;
	}

	public void setCityMark(String cityMark) {
		this.cityMark = cityMark;
	}
}
