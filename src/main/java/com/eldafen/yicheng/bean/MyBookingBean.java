/*
 * Holds one booking's fields as text, from hotel and room to status, dates, contacts and prices.
 * awiId and patternOfPayment have setters but no getters, so they cannot be read back.
 */
package com.eldafen.yicheng.bean;

/**
 * One of the user's bookings.
 */
public class MyBookingBean {
	private String id;
	private String awiId;
	private String wineshopName;
	private String type;
	private String imgUrl;
	private String address;
	/**
	 * price and totalPrice are separate fields; nothing here derives one from the other.
	 */
	private String price;
	/**
	 * statusName and status are set separately; nothing here keeps them in step.
	 */
	private String statusName;
	private String status;
	private String verificationCode;
	/**
	 * targetDate and lengthStay are text and must be parsed before any date or night arithmetic.
	 */
	private String targetDate;
	private String lengthStay;
	/**
	 * telephone and cellphone are separate fields.
	 */
	private String telephone;
	private String presetTime;
	private String patternOfPayment;
	/**
	 * Coordinates are strings and must be parsed before use as numbers.
	 */
	private String lon;
	private String lat;
	private String name;
	private String cellphone;
	private String totalPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAwiId(String awiId) {
		this.awiId = awiId;
	}

	public String getWineshopName() {
		return wineshopName;
	}

	public void setWineshopName(String wineshopName) {
		this.wineshopName = wineshopName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(String targetDate) {
		this.targetDate = targetDate;
	}

	public String getLengthStay() {
		return lengthStay;
	}

	public void setLengthStay(String lengthStay) {
		this.lengthStay = lengthStay;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPresetTime() {
		return presetTime;
	}

	public void setPresetTime(String presetTime) {
		this.presetTime = presetTime;
	}

	public void setPatternOfPayment(String patternOfPayment) {
		this.patternOfPayment = patternOfPayment;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
