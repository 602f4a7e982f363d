/*
 * Builds city rows from maps holding "letter" and "areaName". A letter header shows on a row whose
 * letter differs from the row before it, and rows with no letter are headed "热门城市". Only
 * neighbours are compared, so the list must already be grouped by letter for each letter to show
 * once.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市列表：一项一行，首字母变化处在行内显示字母（热门城市无字母）
 */
public class ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public ListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.city_letter);
			holder.name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String letter = list.get(position).get("letter");
		// The first row compares against "", so it gets a header whether its letter is null or
		// non-empty.
		String previous = position > 0 ? list.get(position - 1).get("letter") : "";
		// For letters [null, null, "A", "A", "B"] headers show on rows 0, 2 and 4: null differs
		// from "", null equals null, "A" differs from null.
		if (letter == null ? previous != null : !letter.equals(previous)) {
			holder.letter.setText(letter != null ? letter : "热门城市");
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so non-header rows take no room; recycled rows must
			// reset it.
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).get("areaName"));
		return convertView;
	}

	class ViewHolder {
		TextView letter;
		TextView name;
	}
}
