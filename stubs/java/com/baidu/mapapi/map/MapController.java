// Stand-in for the Baidu Map SDK 2.x MapController: changes the zoom its MapView keeps; centre and rotation do
// nothing; no animation.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		mapView.setZoomLevel(level);
	}

	/** One level closer; false at the maximum. */
	public boolean zoomIn() {
		return mapView.setZoomLevel(mapView.getZoomLevel() + 1);
	}

	/** One level farther; false at the minimum. */
	public boolean zoomOut() {
		return mapView.setZoomLevel(mapView.getZoomLevel() - 1);
	}

	public void setCenter(GeoPoint point) {
	}

	public void animateTo(GeoPoint point) {
	}

	public void setRotation(int rotation) {
	}
}
