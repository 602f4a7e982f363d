/*
 * Zips three parallel arrays, item by item, into RoomStyleBean objects and hands the list to
 * GridViewAdapter to show.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;

import com.eldafen.yicheng.bean.RoomStyleBean;

import java.util.ArrayList;

/**
 * 房型格子：同一下标的 idm、图片、房型名为一个房型，由 GridViewAdapter 显示
 */
public class RoomStyleGridviewAdapter extends GridViewAdapter {

	public RoomStyleGridviewAdapter(Context context, String[] idm, String[] imgMUrl, String[] wineshopType) {
		super(context, roomStyles(idm, imgMUrl, wineshopType));
	}

	private static ArrayList<RoomStyleBean> roomStyles(String[] idm, String[] imgMUrl, String[] wineshopType) {
		ArrayList<RoomStyleBean> list = new ArrayList<RoomStyleBean>();
		// Any null array gives an empty grid.
		if (idm == null || imgMUrl == null || wineshopType == null) {
			return list;
		}
		// Entries past the shortest array are dropped: lengths 3, 2 and 3 give two cells.
		for (int i = 0; i < Math.min(idm.length, Math.min(imgMUrl.length, wineshopType.length)); i++) {
			RoomStyleBean bean = new RoomStyleBean();
			bean.setIdm(idm[i]);
			bean.setImgMUrl(imgMUrl[i]);
			bean.setWineshopType(wineshopType[i]);
			list.add(bean);
		}
		return list;
	}
}
