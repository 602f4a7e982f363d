package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eldafen.yicheng.maputils.CustomItem;
import com.eldafen.yicheng.maputils.CustomOverlay;
import com.eldafen.yicheng.maputils.ICustomOverlayItemOnTap;
import com.eldafen.yicheng.ui.BDMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocationMapTest extends AppTestBase {

	@Test
	public void fixReachesTheMapScreenThroughTheLocationManager() {
		LocationClient.clearFix();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isGpsReady);

		LocationClient.setFix("杭州市", 30.5, 120.25);
		Intent intent = new Intent(app, BDMapActivity.class).putExtra("lon", "120.112966").putExtra("lat", "30.291913");
		BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class, intent).setup().get();
		MyLocationOverlay mine = null;
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays())
			if (overlay instanceof MyLocationOverlay)
				mine = (MyLocationOverlay) overlay;
		MyLocationOverlay overlay = mine;
		waitFor("the fix on the map", () -> app.isGpsReady && overlay.getData().latitude == 30.5);
		assertEquals(120.25, overlay.getData().longitude, 0);
		assertEquals(new GeoPoint(30500000, 120250000), app.getLocationManager().getMyPoint());
		LocationClient.clearFix();
	}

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
		overlay.removeItem(0);

		overlay.tapItem(0, mapView);
		assertEquals(List.of("tap", second), heard);
		heard.clear();
		overlay.onTap(new GeoPoint(1, 1), mapView);
		assertEquals(List.of("tap"), heard);
	}
}
