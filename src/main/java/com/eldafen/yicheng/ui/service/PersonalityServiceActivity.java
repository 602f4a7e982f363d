/*
 * Lists service categories, each with its goods. The data comes from a "dataList" extra when
 * present, and otherwise from the server through GoodsListTask. The task GETs getGoodsInfo, builds
 * one ClassificationService per goodsTList entry with PersonalizedService goods, stores the list
 * in finalinfo, and posts what=1, which leads the handler to call showList and bind a
 * ServiceAdapter. onActivityResult passes a returned category to adapter.updateList. The right
 * title button returns finalinfo as "goodsinfo" with RESULT_OK.
 */
package com.eldafen.yicheng.ui.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ServiceAdapter;
import com.eldafen.yicheng.bean.ClassificationService;
import com.eldafen.yicheng.bean.PersonalizedService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalityServiceActivity extends Activity implements OnClickListener {
	private String []textname;
	private int[] goodsid;
	private String [] goodsName;
	private ServiceAdapter adapter;
	private int count=0;
	private Button title_btn_left,title_btn_right; 
	private TextView wping;
	private double prices;
	private ArrayList<String> listnames;
	ArrayList<ClassificationService> finalinfo;
	private ClassificationService bean;
	private ArrayList<PersonalizedService> personlist;
	private ListView Commoditylist;
	Handler handler;
	ArrayList<PersonalizedService> dataList=new ArrayList<PersonalizedService>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personality_service);
		if (getIntent().getSerializableExtra("dataList")!=null) {
			// The extra is cast without a check, so it must hold a list of ClassificationService.
			finalinfo=(ArrayList<ClassificationService>) getIntent().getSerializableExtra("dataList");
		}
		
		// initdata must run before showList, which uses Commoditylist. createHandler must run
		// before the task thread starts, because that thread posts to the handler.
		initdata();
		createHandler();
		if (finalinfo==null) {
			GoodsListTask listtask=new GoodsListTask("getGoodsInfo");
			listtask.execute();
		}else {
			// With the intent data already present, the list is bound right away and nothing is
			// fetched.
			showList();
		}
	}
	public void initdata(){
		Commoditylist=(ListView) findViewById(R.id.Commoditylist);
		//标题    取消和完成
	     title_btn_left = (Button) findViewById(R.id.title_btn_left);
	     title_btn_left.setOnClickListener(this);
	     title_btn_right = (Button) findViewById(R.id.title_btn_right);
	     title_btn_right.setOnClickListener(this);
	}
	public void showList(){
		// When finalinfo is null the adapter is not rebuilt, and setAdapter receives whatever
		// adapter is current, possibly null.
		if (finalinfo!=null) {
			adapter = new ServiceAdapter(PersonalityServiceActivity.this,finalinfo);
		}
		Commoditylist.setAdapter(adapter);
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
			intent.putExtra("goodsinfo", finalinfo);//上一个界面
			setResult(RESULT_OK,intent);
			finish();
			break;

		}
	}
	@Override 
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// requestCode and resultCode are not checked, so any reply with data is applied. adapter
		// must already be set at this point.
		if (data!=null) {
			ClassificationService intentBean=(ClassificationService) data.getSerializableExtra("classificationService");
			adapter.updateList(intentBean);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void createHandler(){
		handler=new Handler(){
			// This runs on the main thread because the handler was created in onCreate. what=1
			// comes only after finalinfo has been rebuilt.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// what=0 means a nonzero errorCode, a parse failure or an empty response.
				case 0:
					Toast.makeText(PersonalityServiceActivity.this,"网络异常...", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					showList();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 *获取 商品类型和名称---父布局
	 */
	class GoodsListTask implements Runnable {
		String url;
		public GoodsListTask(String method) {
			// The method is the whole query. No other parameters are sent.
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method ;
		}
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			String strResult = connServerForResult(url); // 调用方法把地址传过去
			parseJsonMulti(strResult); // 解析
		}

		private void parseJsonMulti(String strResult) {
			try {
				// An empty response, from a non-200 status or a failed request, throws
				// JSONException here and reports what=0.
				JSONObject jsonObject = new JSONObject(strResult);
				Integer errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode != 1) {
					// 错误
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					// get throws JSONException when "goodsTList" is missing.
					JSONArray goodstlist = (JSONArray) jsonObject.get("goodsTList");
					if (goodstlist!=null) {
						// The worker thread replaces finalinfo, and the main thread reads it in
						// showList after what=1.
						finalinfo=new ArrayList<ClassificationService>();
						for(int i=0;i<goodstlist.length();i++){//循环goodstlist 返回对应的个数 1
							JSONObject jsonObj = (JSONObject) goodstlist.opt(i);
   						    // Each category must contain a "goodsList" array, plus "typeId" and
   						    // "type".
   						    JSONArray jsonArray =jsonObj.getJSONArray("goodsList");//根据 goodstlist 返回相对应goodslist个数2
   						    ClassificationService infication=new ClassificationService();
   						    infication.setTypeId(jsonObj.getInt("typeId"));
   						    infication.setType(jsonObj.getString("type"));
   						    // A new list for each category keeps the categories from sharing
   						    // goods.
   						    personlist=new ArrayList<PersonalizedService>();
   						    for (int j=0;j<jsonArray.length();j++) {
   						    	PersonalizedService personservice=new PersonalizedService();
								JSONObject jsonOb = (JSONObject) jsonArray.opt(j);
									// All six fields are required, and goodsId must be an integer.
									// One missing field stops the parse, and what=0 is sent.
									personservice.setBigPicUrl(jsonOb.getString("bigPicUrl"));
									personservice.setGoodsId(jsonOb.getInt("goodsId"));
									personservice.setGoodsName(jsonOb.getString("goodsName"));
									personservice.setIntroduce(jsonOb.getString("introduce"));
									personservice.setPrice(jsonOb.getString("price"));
									personservice.setSmallPicUrl(jsonOb.getString("smallPicUrl"));
									// Every good starts unselected.
									personservice.setSelect(false);
									personlist.add(personservice);
							}
   						    infication.setData(personlist);
   						    finalinfo.add(infication);
						}
						
					}
					// This is sent even when goodsTList is empty, which gives the adapter an empty
					// category list.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			} catch (JSONException ex) {
				System.out.println("Jsons parse error !");
				ex.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * Returns the body only for HTTP 200, and "" for other statuses or on exceptions.
		 */
		private String connServerForResult(String url) {

			HttpGet httpRequest = new HttpGet(url);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 200：请求全部数据成功
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}
	}

}
