/*
 * Lists the goods of one ClassificationService as checkbox rows with name and price. Ticking or
 * unticking a row sets that PersonalizedService's select flag directly, so the bean's own data
 * holds the choices for whoever reads it after the list closes. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.ClassificationService;
import com.eldafen.yicheng.bean.PersonalizedService;

/**
 * 一个分类下的商品，可多选；勾选写回商品的 select
 */
public class CheckboxAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ClassificationService bean;

	// count (free goods already picked in all classes) is not needed to show the rows
	public CheckboxAdapter(Context context, ClassificationService bean, int count) {
		this.inflater = LayoutInflater.from(context);
		this.bean = bean;
	}

	@Override
	public int getCount() {
		// A null bean or a null data list gives zero rows.
		return bean != null && bean.getData() != null ? bean.getData().size() : 0;
	}

	@Override
	public PersonalizedService getItem(int position) {
		return bean.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_checkbox, null);
			holder = new ViewHolder();
			holder.selected = (CheckBox) convertView.findViewById(R.id.selected);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PersonalizedService service = getItem(position);
		holder.name.setText(service.getGoodsName());
		// TextUtils.isEmpty treats null and "" alike, so both show "免费"; a price "12" shows "12元".
		holder.price.setText(TextUtils.isEmpty(service.getPrice()) ? "免费" : service.getPrice() + "元");
		// Cleared before setChecked, or the recycled box's old listener would write this row's
		// state onto the item it showed before.
		holder.selected.setOnCheckedChangeListener(null);
		holder.selected.setChecked(service.isSelect());
		// Each bind sets a new listener bound to this row's service.
		holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				service.setSelect(isChecked);
			}
		});
		return convertView;
	}

	/**
	 * Found once per inflated row and reused through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CheckBox selected;
		TextView name;
		TextView price;
	}
}
