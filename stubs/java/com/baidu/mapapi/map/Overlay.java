// Stand-in for the Baidu Map SDK 2.x Overlay: the base type of everything a MapView keeps in its overlay list; draws nothing.
package com.baidu.mapapi.map;

public class Overlay {
}
