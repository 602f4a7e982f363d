// Stand-in for the Baidu Location SDK BDLocation: one location fix (city, latitude, longitude, radius, speed, heading).
package com.baidu.location;

public class BDLocation {
	private String city;
	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private float derect = -1;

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
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** Heading in degrees; -1 when the fix has none. */
	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}
}
