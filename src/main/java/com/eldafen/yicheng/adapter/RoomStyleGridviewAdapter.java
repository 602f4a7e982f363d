package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.loopj.android.image.SmartImageView;

/**
 * 房型格子：同一下标的 idm、图片、房型名为一个房型
 */
public class RoomStyleGridviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] idm;
	private String[] imgMUrl;
	private String[] wineshopType;

	public RoomStyleGridviewAdapter(Context context, String[] idm, String[] imgMUrl, String[] wineshopType) {
		this.inflater = LayoutInflater.from(context);
		this.idm = idm;
		this.imgMUrl = imgMUrl;
		this.wineshopType = wineshopType;
	}

	@Override
	public int getCount() {
		if (idm == null || imgMUrl == null || wineshopType == null) {
			return 0;
		}
		return Math.min(idm.length, Math.min(imgMUrl.length, wineshopType.length));
	}

	@Override
	public Object getItem(int position) {
		return idm[position];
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
		((SmartImageView) convertView.findViewById(R.id.room_style_img)).setImageUrl(imgMUrl[position]);
		((TextView) convertView.findViewById(R.id.room_style_name)).setText(wineshopType[position]);
		return convertView;
	}
}
