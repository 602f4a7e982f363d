package com.eldafen.yicheng.bean;

/**
 * The price of a room on one date (yyyy-MM-dd).
 */
public class HotelMoney {
	private String price;
	private String date;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
