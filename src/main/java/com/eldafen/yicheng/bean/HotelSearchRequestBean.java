/*
 * Holds one room style of a hotel found by search, with the hotel's name, address, telephone and
 * panoramic path kept alongside the style's own type, price and picture.
 */
package com.eldafen.yicheng.bean;

/**
 * A room style of a hotel found by search.
 */
public class HotelSearchRequestBean {
	private String id;
	private String wineshopName;
	/**
	 * type and typePic describe the room style; the other fields repeat the hotel's.
	 */
	private String type;
	/**
	 * Text, so it needs parsing before any arithmetic.
	 */
	private String price;
	private String address;
	private String typePic;
	private String telephone;
	private String panoramicPath;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getTypePic() {
		return typePic;
	}

	public void setTypePic(String typePic) {
		this.typePic = typePic;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPanoramicPath() {
		return panoramicPath;
	}

	public void setPanoramicPath(String panoramicPath) {
		this.panoramicPath = panoramicPath;
	}
}
