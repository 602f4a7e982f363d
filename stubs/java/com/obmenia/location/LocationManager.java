// Replacement for the obmenia location library's LocationManager: runs one Baidu LocationClient, keeps the last fix as a
// GeoPoint and hands every fix to its listeners.
package com.obmenia.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManager {
	/** Listeners may add or remove themselves while a fix is being handed out. */
	public List<ILocationChangeListener> locationChangeListeners = new CopyOnWriteArrayList<ILocationChangeListener>();

	private final Context context;
	private LocationClient client;
	private volatile GeoPoint myPoint = new GeoPoint(0, 0);

	private final BDLocationListener clientListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			myPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			for (ILocationChangeListener listener : locationChangeListeners)
				listener.onLocationChange(location);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			for (ILocationChangeListener listener : locationChangeListeners)
				listener.onReceivePoi(poiLocation);
		}
	};

	public LocationManager(Context context) {
		this.context = context;
	}

	/** Starts locating (mode is the client's priority, openGps its GPS switch); if already started, asks for a new fix. */
	public void startLocation(int mode, boolean openGps) {
		if (client == null) {
			client = new LocationClient(context);
			client.registerLocationListener(clientListener);
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType("bd09ll");
		option.setPriority(mode);
		client.setLocOption(option);
		if (client.isStarted())
			client.requestLocation();
		else
			client.start();
	}

	public void stopLocaiton() {
		if (client != null && client.isStarted())
			client.stop();
	}

	/** The last fix in microdegrees; (0, 0) before the first. */
	public GeoPoint getMyPoint() {
		return myPoint;
	}
}
