/*
 * Turns a list of booking maps, keyed by server field names, into rows of
 * item_booking_information, each showing an image and labelled texts for the hotel, room, dates,
 * prices, goods, booker, code, order and contact. Tapping the address opens BDMapActivity with the
 * row's lon and lat, and tapping the phone opens UPhoneActivity with telNum. The list is kept by
 * reference, so changes to it show after notifyDataSetChanged.
 */
package com.eldafen.yicheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.ui.BDMapActivity;
import com.eldafen.yicheng.ui.UPhoneActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：一行一个订单；点地址看地图，点电话拨号
 */
public class BookingInformationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;

	public BookingInformationAdapter(Context context, Activity activity, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView still index it directly.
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
		// Rows are reused without a holder, so every view is looked up again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_booking_information, null);
		}
		// Final so the two click listeners below capture this row's map rather than whatever
		// position the view shows later.
		final HashMap<String, String> map = list.get(position);
		((SmartImageView) convertView.findViewById(R.id.booking_img)).setImageUrl(map.get("imgurl"));
		setText(convertView, R.id.booking_hotel, map.get("wineshopName"));
		setText(convertView, R.id.booking_status, map.get("statusname"));
		setText(convertView, R.id.booking_room, "房型：" + map.get("type"));
		// A missing key prints as "null", since map.get returns null and string concatenation
		// turns it into that text.
		setText(convertView, R.id.booking_date, "入住日期：" + map.get("targetDate") + "  共" + map.get("lengthStay") + "晚");
		setText(convertView, R.id.booking_price, "房价：" + map.get("price") + "元/晚  订单金额：" + map.get("nowPrice") + "元");
		// The goods field is JSON text, turned into a comma-joined list by goodsNames.
		setText(convertView, R.id.booking_goods, "个性化服务：" + goodsNames(map.get("goodsNameList")) + "  服务价格：" + map.get("servePrice") + "元");
		setText(convertView, R.id.booking_person, "预订人：" + map.get("reserveName") + "  " + map.get("reserveCellphoneNumber"));
		setText(convertView, R.id.booking_code, "验证码：" + map.get("verificationCode"));
		setText(convertView, R.id.booking_time, "预订时间：" + map.get("presetTime"));
		setText(convertView, R.id.booking_order, "订单号：" + map.get("orderId"));
		setText(convertView, R.id.booking_address, "地址：" + map.get("address"));
		setText(convertView, R.id.booking_phone, "电话：" + map.get("telephone"));
		// A new listener is set on each bind, replacing the one left from the row's previous
		// position.
		convertView.findViewById(R.id.booking_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BDMapActivity.class);
				intent.putExtra("lon", map.get("lon"));
				intent.putExtra("lat", map.get("lat"));
				activity.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.booking_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UPhoneActivity.class);
				intent.putExtra("telNum", map.get("telephone"));
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	// goodsNameList 是 JSON 数组的文本，元素为商品名或带 goodsName 的对象
	private String goodsNames(String goodsNameList) {
		String names = "";
		try {
			// Text that is not a JSON array throws JSONException, which is caught, so the result
			// falls back to "无".
			JSONArray array = new JSONArray(goodsNameList);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				// For ["A",{"goodsName":"B"}] the loop yields "A,B"; an object without goodsName
				// gives an empty name.
				String name = item instanceof JSONObject ? ((JSONObject) item).optString("goodsName") : item.toString();
				// A comma is added only once names is non-empty, so an empty first name leaves no
				// leading comma: [{},"B"] gives "B".
				names += (names.length() == 0 ? "" : ",") + name;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No items, only empty names, or a parse failure all show "无".
		return names.length() == 0 ? "无" : names;
	}
}
