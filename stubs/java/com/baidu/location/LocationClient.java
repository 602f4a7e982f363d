// Stand-in for the Baidu Location SDK LocationClient: a positioning device. It reports only the fix the run has set with
// setFix (none otherwise): start() and requestLocation() post it on the main thread to every registered listener,
// with radius 0, speed 0 and no heading (-1).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static volatile String fixCity;
	private static volatile double fixLatitude;
	private static volatile double fixLongitude;
	private static volatile boolean hasFix;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean started;

	/** Stand-in only: the fix every client reports from now on (city as the SDK names it, e.g. "杭州市"). */
	public static synchronized void setFix(String city, double latitude, double longitude) {
		fixCity = city;
		fixLatitude = latitude;
		fixLongitude = longitude;
		hasFix = true;
	}

	/** Stand-in only: no fix; clients report nothing. */
	public static synchronized void clearFix() {
		hasFix = false;
		fixCity = null;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		report();
	}

	public void requestLocation() {
		if (started)
			report();
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	/** Posts one delivery of the current fix. */
	private void report() {
		if (!hasFix)
			return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location;
				synchronized (LocationClient.class) {
					if (!started || !hasFix)
						return;
					location = new BDLocation();
					location.setCity(fixCity);
					location.setLatitude(fixLatitude);
					location.setLongitude(fixLongitude);
				}
				for (BDLocationListener listener : listeners) {
					if (!started)
						break;
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
