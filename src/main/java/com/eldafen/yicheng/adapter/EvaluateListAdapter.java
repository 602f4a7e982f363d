/*
 * Shows a list of EvaluateListBean replies, one item_evaluate row each, with the avatar loaded
 * from its URL by SmartImageView and the nickname, time and content as plain text. The list is
 * kept by reference and only read here. Rows are recycled with a ViewHolder stored in the view's
 * tag.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.EvaluateListBean;
import com.eldafen.yicheng.view.DropDownToRefreshListView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 评论列表：头像、昵称、时间、内容
 */
public class EvaluateListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<EvaluateListBean> list;

	// type, id and lv are not needed to show the rows
	public EvaluateListAdapter(Context context, ArrayList<EvaluateListBean> list, String type, String id,
			DropDownToRefreshListView lv) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
			convertView = inflater.inflate(R.layout.item_evaluate, null);
			holder = new ViewHolder();
			holder.portrait = (SmartImageView) convertView.findViewById(R.id.evaluate_portrait);
			holder.nickname = (TextView) convertView.findViewById(R.id.evaluate_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.evaluate_time);
			holder.content = (TextView) convertView.findViewById(R.id.evaluate_content);
			// The tag lets a reused row skip its four findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EvaluateListBean bean = list.get(position);
		// Set on every bind, so a recycled row switches to this item's avatar instead of keeping
		// the last one.
		holder.portrait.setImageUrl(bean.getPortrait());
		holder.nickname.setText(bean.getNickname());
		holder.time.setText(bean.getTime());
		holder.content.setText(bean.getContent());
		return convertView;
	}

	class ViewHolder {
		SmartImageView portrait;
		TextView nickname, time, content;
	}
}
