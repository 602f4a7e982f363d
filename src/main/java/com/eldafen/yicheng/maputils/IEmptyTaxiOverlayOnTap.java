/*
 * One no-argument callback, onEmptyTaxiOverlayOnTap, carrying no tap position or item.
 */
package com.eldafen.yicheng.maputils;

public interface IEmptyTaxiOverlayOnTap {
	void onEmptyTaxiOverlayOnTap();
}
