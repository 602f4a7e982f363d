// Stand-in for the Baidu Map SDK 2.x MyLocationOverlay: keeps the location data; the compass switch does nothing;
// draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getData() {
		return data;
	}

	public void enableCompass() {
	}
}
