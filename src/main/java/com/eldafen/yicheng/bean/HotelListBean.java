/*
 * Holds one hotel row's fields as text, among them a price, coordinates, a panoramic path and a
 * distance. type has a setter but no getter, so it cannot be read back.
 */
package com.eldafen.yicheng.bean;

/**
 * A hotel row of the hotel lists; distance is a number as text.
 */
public class HotelListBean {
	private String id;
	private String wineshopname;
	private String imgurl;
	/**
	 * Price is text, so it needs parsing before any arithmetic.
	 */
	private String price;
	private String address;
	private String type;
	private String panoramicPath;
	private String lon;
	private String lat;
	/**
	 * Text, so comparing two distances as strings misorders them: "10" sorts before "9"; parse
	 * first.
	 */
	private String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWineshopname() {
		return wineshopname;
	}

	public void setWineshopname(String wineshopname) {
		this.wineshopname = wineshopname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPanoramicPath() {
		return panoramicPath;
	}

	public void setPanoramicPath(String panoramicPath) {
		this.panoramicPath = panoramicPath;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
