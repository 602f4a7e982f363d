/*
 * Builds menu rows that each pair an icon background from imgs with a label from colors at the
 * same index. Every call inflates a fresh row.
 */
package com.eldafen.yicheng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldafen.yicheng.R;

public class LeftActivityAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context mContext;
	private String[] colors;
	private int[] imgs;

	public LeftActivityAdapter(Context context, String[] colors, int[] imgs) {
		mContext = context;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.colors = colors;
		this.imgs = imgs;
	}

	public int getCount() {
		// The count comes from colors alone, so imgs must have at least as many entries or getView
		// runs past its end.
		return colors.length;
	}

	public Object getItem(int index) {
		if (index >= getCount()) {
			return null;
		}
		return index;
	}

	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("NewApi")
	public View getView(int index, View view, ViewGroup arg2) {
		// The recycled view passed in is ignored, and a new row is inflated each time.
		view = layoutInflater.inflate(R.layout.adapter_left_fragment, null);

		ImageView iv = (ImageView) view.findViewById(R.id.img_icon);
		// The row's tag is its index, boxed as an Integer.
		view.setTag(index);
		if (iv != null) {
			iv.setBackgroundResource(imgs[index]);
		}
		TextView text_right = (TextView) view.findViewById(R.id.text_right);
		text_right.setText(colors[index]);

		return view;
	}

	class ViewHolder {
		private TextView text_right;
		private ImageView img_icon;
	}
}
