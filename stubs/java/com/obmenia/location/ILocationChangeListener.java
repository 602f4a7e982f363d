// Stand-in for the obmenia location library's listener: told of each fix the LocationManager receives.
package com.obmenia.location;

import com.baidu.location.BDLocation;

public interface ILocationChangeListener {
	void onLocationChange(BDLocation location);

	void onReceivePoi(BDLocation location);
}
