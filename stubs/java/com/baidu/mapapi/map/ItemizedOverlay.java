// Stand-in for the Baidu Map SDK 2.x ItemizedOverlay: keeps the items read at populate() and turns a tap on an
// item's point into onTap(index), as the map does on a touch; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract T createItem(int i);

	public abstract int size();

	/** Re-reads size() and createItem(i); until then the overlay keeps the items read last time. */
	protected void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	public T getItem(int index) {
		return items.get(index);
	}

	/** A tap on the map: the first populated item standing at pt gets onTap(index); none hit returns false. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint() != null && items.get(i).getPoint().equals(pt))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Stand-in only: a touch on populated item index, delivered as the map does, through onTap(GeoPoint, MapView). */
	public boolean tapItem(int index, MapView mapView) {
		return onTap(items.get(index).getPoint(), mapView);
	}
}
