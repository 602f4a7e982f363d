/*
 * Callbacks from CustomOverlay: the tapped marker's item, or a general map tap.
 */
package com.eldafen.yicheng.maputils;

public interface ICustomOverlayItemOnTap {
	void onCustomOverlayItemClick(CustomItem item);
	void onCustomOverlayItemTap();
}
