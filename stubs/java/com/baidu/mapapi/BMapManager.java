// Stand-in for the Baidu Map SDK 2.x BMapManager: the map engine handle; there is no engine, so it holds nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}
}
