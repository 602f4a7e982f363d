/*
 * Holds CustomItem markers for a Baidu map and reports taps to an optional ICustomOverlayItemOnTap
 * listener. The base overlay reads items through size and createItem, so each change to the list
 * is followed by populate. A general map tap calls onCustomOverlayItemTap before the base handling
 * runs; a marker tap passes that item to onCustomOverlayItemClick, and indexes outside the list
 * are ignored.
 */
package com.eldafen.yicheng.maputils;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class CustomOverlay extends ItemizedOverlay<CustomItem> {
	private ICustomOverlayItemOnTap iItemInterface;
	private ArrayList<CustomItem> overlayItems;

	public CustomOverlay(Drawable defaultmarker, ICustomOverlayItemOnTap iTap) {
		super(defaultmarker);
		overlayItems = new ArrayList<CustomItem>();
		iItemInterface = iTap;
		this.populate();
	}

	@Override
	protected CustomItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}
	
	public boolean onTap(GeoPoint pt, MapView mapView)
    {
		if(iItemInterface != null)
			iItemInterface.onCustomOverlayItemTap();
        return super.onTap(pt, mapView);
    }
	 
	@Override
    protected boolean onTap(int index)
    {
		if(iItemInterface!=null && index>=0 && index<overlayItems.size())
			iItemInterface.onCustomOverlayItemClick(overlayItems.get(index));
        return true;
    }


	public void addItem(CustomItem item) {
		overlayItems.add(item);
		this.populate();
	}
	
	public void removeItem(int index) {
		// An out-of-range index throws here, before populate runs.
		overlayItems.remove(index);
		this.populate();
	}
	public void clearOverlay() {
		overlayItems.clear();
		this.populate();
	}
}
