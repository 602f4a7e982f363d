// Stand-in for the Baidu Location SDK BDLocation: one location fix (city, latitude, longitude); radius 0, speed 0 and no
// heading (-1).
package com.baidu.location;

public class BDLocation {
	private String city;
	private double latitude;
	private double longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}

	/** Heading in degrees; -1 when the fix has none. */
	public float getDerect() {
		return -1;
	}
}
