/*
 * Shows each RoomStyleBean as a grid cell with its image from imgMUrl and its room type name from
 * wineshopType. Cells are reused without a holder, so both views are found again on each bind.
 * Subclasses build their own list and pass it through the constructor.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.RoomStyleBean;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 房型格子：图片和房型名
 */
public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RoomStyleBean> list;

	public GridViewAdapter(Context context, ArrayList<RoomStyleBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_style, null);
		}
		// getItem and getView index the list directly.
		RoomStyleBean bean = list.get(position);
		((SmartImageView) convertView.findViewById(R.id.room_style_img)).setImageUrl(bean.getImgMUrl());
		((TextView) convertView.findViewById(R.id.room_style_name)).setText(bean.getWineshopType());
		return convertView;
	}
}
