package com.eldafen.yicheng;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.obmenia.location.ILocationChangeListener;
import com.obmenia.location.LocationManager;

import java.util.HashMap;

/**
 * The application: the chosen city, the map manager, the running location and a few bitmaps
 * shared between screens.
 */
public class BaseApplication extends Application {
	/** The chosen city's code (e.g. "17,245"); null until a city is known. */
	public static String					citymark;
	/** Set once location has delivered a fix. */
	public boolean							isGpsReady;

	private BMapManager						mBMapManager;
	private LocationManager					mLocationManager;
	private final HashMap<String, Bitmap>	bitmapCache	= new HashMap<String, Bitmap>();

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapManager = new BMapManager(this);
		mLocationManager = new LocationManager(this);
		mLocationManager.locationChangeListeners.add(new ILocationChangeListener() {

			@Override
			public void onLocationChange(BDLocation location) {
				isGpsReady = true;
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		// Started here so the map screen finds location already running when it opens.
		mLocationManager.startLocation(2, true);
	}

	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	public Bitmap getBitmapByPath(String key) {
		synchronized (bitmapCache) {
			return bitmapCache.get(key);
		}
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		synchronized (bitmapCache) {
			bitmapCache.put(key, bitmap);
		}
	}
}
