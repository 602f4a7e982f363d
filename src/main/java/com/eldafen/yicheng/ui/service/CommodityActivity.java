/*
 * Shows the goods of one service category as a multi-select checkbox list. onCreate reads a
 * ClassificationService from the "classificationService" extra and gives it, with the "count"
 * extra (default 0), to CheckboxAdapter. Tapping a row toggles its checkbox. The right title
 * button returns the same bean with RESULT_OK, and the left one finishes with no result.
 */
package com.eldafen.yicheng.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.CheckboxAdapter;
import com.eldafen.yicheng.bean.ClassificationService;
import com.eldafen.yicheng.bean.PersonalizedService;

import java.util.ArrayList;
import java.util.HashMap;

public class CommodityActivity extends Activity implements OnClickListener {
   private ListView list;
   private CheckboxAdapter listItemAdapter;
   private String type;
   private String typeId;
   private String goodsId;
   private TextView txt_title;
   private Button title_btn_left,title_btn_right;
   private ArrayList<HashMap<String, String>> goodstlbeanlist= new ArrayList<HashMap<String, String>>();
	private ClassificationService bean;
	private int count;
	ArrayList<PersonalizedService> personlist=new ArrayList<PersonalizedService>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity);
		 getIntent().getStringExtra("goodsinfo");
		typeId=getIntent().getStringExtra("typeId");
		goodsId=getIntent().getStringExtra("goodsId");
		count=getIntent().getIntExtra("count", 0);
		 Bundle bundle=getIntent().getExtras();
		// bean stays null when the intent has no extras. It is given to the adapter either way.
		if (bundle!=null) {
			bean=(ClassificationService) bundle.getSerializable("classificationService");
			// The category's goods list and its type name are taken from the bean. The type name
			// becomes the screen title.
			personlist=bean.getData();
			type=bean.getType();
		}
		 initdata();
	}
	public void initdata(){
		list=(ListView) findViewById(R.id.Commoditylist);
		listItemAdapter = new CheckboxAdapter(CommodityActivity.this,bean,count);
		list.setAdapter(listItemAdapter);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This cast requires each row's root view to be a RelativeLayout that contains a
				// CheckBox with id "selected".
				RelativeLayout layout=(RelativeLayout)view;
				CheckBox cBox=(CheckBox) layout.findViewById(R.id.selected);
				boolean current=cBox.isChecked();
				// A tap flips the current checked state, so tapping twice restores the row.
				cBox.setChecked(!current);
				
			}
		});
		//标题
		title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(this);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText(type);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commodity, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			//返回当前页面
			Intent intent=new Intent();
			// Returns the object that was given to the adapter, under the same key that
			// PersonalityServiceActivity.onActivityResult reads.
			intent.putExtra("classificationService", bean);
			setResult(RESULT_OK,intent);
			finish();
			break;

		}
	}
	
}
