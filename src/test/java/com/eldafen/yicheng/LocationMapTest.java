/*
 * Checks that the custom map overlay still routes taps to its listener correctly after its item
 * list changes. Two items are added and the first is removed, so index 0 now holds the second
 * item. Tapping index 0 reports the general tap and then that second item, in that order.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eldafen.yicheng.maputils.CustomItem;
import com.eldafen.yicheng.maputils.CustomOverlay;
import com.eldafen.yicheng.maputils.ICustomOverlayItemOnTap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationMapTest extends AppTestBase {

	@Test
	public void tapOnAnItemReachesTheListenerAfterTheItemsChange() {
		List<Object> heard = new ArrayList<Object>();
		CustomOverlay overlay = new CustomOverlay(null, new ICustomOverlayItemOnTap() {
			@Override
			public void onCustomOverlayItemClick(CustomItem item) {
				heard.add(item);
			}

			@Override
			public void onCustomOverlayItemTap() {
				heard.add("tap");
			}
		});
		MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		CustomItem first = new CustomItem(new GeoPoint(1, 1), "taxi", "1");
		CustomItem second = new CustomItem(new GeoPoint(2, 2), "taxi", "2");
		overlay.addItem(first);
		overlay.addItem(second);
		// After this removal, every index refers to the shrunken list.
		overlay.removeItem(0);

		overlay.tapItem(0, mapView);
		assertEquals(List.of("tap", second), heard);
		heard.clear();
		// The point where the removed item stood now produces only the general tap.
		overlay.onTap(new GeoPoint(1, 1), mapView);
		assertEquals(List.of("tap"), heard);
	}
}
