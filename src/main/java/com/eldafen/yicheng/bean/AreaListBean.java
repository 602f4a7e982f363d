/*
 * Holds an area's name and mark as plain text, set and read through accessors with no checks.
 */
package com.eldafen.yicheng.bean;

/**
 * A searchable area of the current city.
 */
public class AreaListBean {
	private String areaName;
	private String areaMark;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaMark() {
		return areaMark;
	}

	public void setAreaMark(String areaMark) {
		this.areaMark = areaMark;
	}
}
