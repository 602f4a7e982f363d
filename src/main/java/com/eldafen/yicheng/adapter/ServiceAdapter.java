/*
 * Shows one row per service classification with its type name, and the chosen person's name or
 * "全部" when none is set. Tapping a row opens the commodity screen for result, with that row's bean
 * and the summed free-goods count of all classifications. updateList swaps in a returned bean at
 * the index of the first entry with the same type id and redraws.
 */
package com.eldafen.yicheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.ClassificationService;
import com.eldafen.yicheng.ui.service.CommodityActivity;

import java.util.ArrayList;

/**商品分类
 */
public class ServiceAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ClassificationService> list;
	private int count;

	public ServiceAdapter(Context context, ArrayList<ClassificationService> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {	
		// A null or empty list shows no rows.
		return list != null && !list.isEmpty() ? list.size() : 0;
	}

	public void updateList(ClassificationService newBean) {
		// The first entry with a matching type id is replaced at the same index, so order is kept;
		// with no match the list is unchanged but still redrawn.
		for(int i=0; i<list.size(); i++) {
			ClassificationService bean = list.get(i);
			if (bean.getTypeId() == newBean.getTypeId()) {
				list.remove(i);
				list.add(i, newBean);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public ClassificationService getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.classification, null);
		TextView name = (TextView) view.findViewById(R.id.goods);
		TextView wping = (TextView) view.findViewById(R.id.wping);
		
		ClassificationService bean = list.get(position);
		name.setText(bean.getType());
		if (!TextUtils.isEmpty(bean.getPersonName())) {
			wping.setText(bean.getPersonName());
		} else {
			wping.setText("全部");
		}
		
		view.setOnClickListener(new NextActivity(bean));
		return view;
	}
	
	// The free goods picked in all classes: getFreeCount and the click extra both read it.
	public int getFreeCount() {
		// Reset before summing so repeated calls do not accumulate: counts 2, 0 and 3 give 5.
		count = 0;
		for (ClassificationService bean : list) {
			count += bean.getCount();
		}
		return count;
	}
	
	private class NextActivity implements View.OnClickListener {
		private ClassificationService bean;
		
		public NextActivity(ClassificationService bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, CommodityActivity.class);
			intent.putExtra("classificationService", bean);
			// The total is read at click time, so it includes any updateList changes; context must
			// be an Activity for the cast, and the result comes back with request code 3.
			intent.putExtra("count", getFreeCount());
			((Activity)context).startActivityForResult(intent, 3);
		}
	}

}
