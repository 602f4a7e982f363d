/*
 * Plain holder of three strings, idm, imgMUrl and wineshopType, with pass-through getters and
 * setters; HoteldetailListInfo carries the same three fields.
 */
package com.eldafen.yicheng.bean;

public class RoomStyleBean {
	private String idm;
	private String imgMUrl;
	private String wineshopType;
	public String getIdm() {
		return idm;
	}
	public void setIdm(String idm) {
		this.idm = idm;
	}
	public String getImgMUrl() {
		return imgMUrl;
	}
	public void setImgMUrl(String imgMUrl) {
		this.imgMUrl = imgMUrl;
	}
	public String getWineshopType() {
		return wineshopType;
	}
	public void setWineshopType(String wineshopType) {
		this.wineshopType = wineshopType;
	}
}
