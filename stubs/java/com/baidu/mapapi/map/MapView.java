// Stand-in for the Baidu Map SDK 2.x MapView: keeps zoom (within its limits) and overlays, draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private int zoomLevel = 12;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return 19;
	}

	public int getMinZoomLevel() {
		return 3;
	}

	/** Sets the level clamped to the limits; true when the level changed. */
	boolean setZoomLevel(int level) {
		int old = zoomLevel;
		zoomLevel = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), level));
		return zoomLevel != old;
	}

	public void setDoubleClickZooming(boolean enabled) {
	}

	public void refresh() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
