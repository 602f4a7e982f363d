/*
 * Plain holder for one hotel detail list row: ten string fields, each with a getter and setter
 * that store and return the value unchanged, with no checks or conversion.
 */
package com.eldafen.yicheng.bean;

public class HoteldetailListInfo {
	private String idm;
	private String imgMUrl;
	private String wineshopType;
	/**
	 * Price is kept as text, so a caller doing arithmetic must parse it and handle null or a
	 * non-numeric value.
	 */
	private String price;
	/**
	 * Also text, so a room count must be parsed before it is compared or added.
	 */
	private String remainRooms;
	private String imgHead;
	private String imgEnvironment;
	private String tel;
	/**
	 * The two panorama fields are set independently, so either may be null while the other holds a
	 * value.
	 */
	private String roomPanoramaImgMUrl;
	private String roomPanoramaURL;
	public String getRoomPanoramaImgMUrl() {
		return roomPanoramaImgMUrl;
	}
	public void setRoomPanoramaImgMUrl(String roomPanoramaImgMUrl) {
		this.roomPanoramaImgMUrl = roomPanoramaImgMUrl;
	}
	public String getRoomPanoramaURL() {
		return roomPanoramaURL;
	}
	public void setRoomPanoramaURL(String roomPanoramaURL) {
		this.roomPanoramaURL = roomPanoramaURL;
	}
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRemainRooms() {
		return remainRooms;
	}
	public void setRemainRooms(String remainRooms) {
		this.remainRooms = remainRooms;
	}
	public String getImgHead() {
		return imgHead;
	}
	public void setImgHead(String imgHead) {
		this.imgHead = imgHead;
	}
	public String getImgEnvironment() {
		return imgEnvironment;
	}
	public void setImgEnvironment(String imgEnvironment) {
		this.imgEnvironment = imgEnvironment;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
}
