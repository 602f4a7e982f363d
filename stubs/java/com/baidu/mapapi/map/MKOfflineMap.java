// Stand-in for the Baidu Map SDK 2.x MKOfflineMap: offline map downloads; only its type is used, so it holds nothing.
package com.baidu.mapapi.map;

public class MKOfflineMap {
}
