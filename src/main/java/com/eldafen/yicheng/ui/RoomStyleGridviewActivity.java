/*
 * Shows a grid of room styles. onCreate copies three parallel string arrays from the launching
 * intent into fields, then initView hands them to the grid's adapter and wires the back button to
 * close the screen. The arrays must be read before initView runs, because the adapter is built
 * once from whatever the fields hold at that moment.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.RoomStyleGridviewAdapter;
import com.eldafen.yicheng.bean.RoomStyleBean;

import java.util.ArrayList;

@SuppressLint("ValidFragment") 
public class RoomStyleGridviewActivity extends Activity {

	private ArrayList<RoomStyleBean> roomStyleArrayList;
	
	private Button title_btn_left;//返回按钮
	private GridView gridview_roomstyle;//包房式样
	
	private String[] roomIdm;
	private String[] roomImgMUrl;
	private String[] roomWineshopType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_roomstyle);
		
		if (getIntent() != null) {
			// An array extra that is absent leaves its field null, and that null is passed on to
			// the adapter unchanged.
			if (getIntent().getStringArrayExtra("roomIdm") != null) {
				roomIdm = getIntent().getStringArrayExtra("roomIdm");
			}
			if (getIntent().getStringArrayExtra("roomImgMUrl") != null) {
				roomImgMUrl = getIntent().getStringArrayExtra("roomImgMUrl");
			}
			if (getIntent().getStringArrayExtra("roomWineshopType") != null) {
				roomWineshopType = getIntent().getStringArrayExtra("roomWineshopType");
			}
		}
		
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		title_btn_left = (Button) findViewById(R.id.title_btn_left);
		gridview_roomstyle = (GridView) findViewById(R.id.gridview_roomstyle);

		// The adapter is built once here, so reassigning the array fields afterwards would not
		// change what the grid shows.
		gridview_roomstyle.setAdapter(new RoomStyleGridviewAdapter(RoomStyleGridviewActivity.this, roomIdm, roomImgMUrl, roomWineshopType));

		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
