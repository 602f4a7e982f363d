/*
 * Shows a fixed list of provinces and regions. Tapping one returns its name to the caller as the
 * extra "cityname" with RESULT_OK and closes the screen. The title bar's left button closes it
 * without calling setResult, so the caller gets RESULT_CANCELED.
 */
package com.eldafen.yicheng.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.eldafen.yicheng.R;

/**
 * 选择地区：点一项，以 "cityname" 返回
 */
public class provinceList extends Activity {

	/**
	 * The adapter shows this array in order and no header row is added, so a tapped row's position
	 * indexes straight into it.
	 */
	private String[] provinces = new String[] { "北京", "天津", "上海", "重庆", "河北", "山西", "辽宁", "吉林",
			"黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "海南",
			"四川", "贵州", "云南", "陕西", "甘肃", "青海", "台湾", "内蒙古", "广西", "西藏", "宁夏", "新疆",
			"香港", "澳门" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		ListView list = (ListView) findViewById(R.id.province_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// For example, position 2 returns 上海 and position 33 returns 澳门.
				intent.putExtra("cityname", provinces[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
