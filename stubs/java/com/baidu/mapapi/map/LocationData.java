// Stand-in for the Baidu Map SDK 2.x LocationData: the position a MyLocationOverlay marks (plain fields).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float speed;
	public float direction;
}
