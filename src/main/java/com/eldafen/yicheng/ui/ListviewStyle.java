/*
 * Searches hotel room types by the criteria passed in the starting Intent and shows the results in
 * a list. onCreate reads up to four string extras and starts a HotelTypeSearchTask on a new
 * thread. That thread downloads JSON, fills hotelArrayList and posts a message code to the
 * handler. The handler turns code 1 into showList, code 0 into a network-error toast and code 5
 * into an adapter refresh. Tapping a row opens DialogActivity with that row's id and
 * panoramicPath.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListviewStyleAdapter;
import com.eldafen.yicheng.bean.HotelSearchRequestBean;
import com.eldafen.yicheng.common.Utils;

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

@SuppressLint("NewApi")
public class ListviewStyle extends Activity{
	/**
	 * Filled by the background parse and read by showList and the row click listener; the adapter
	 * is given this same list, so adapternotify after a change redraws the rows.
	 */
	ArrayList<HotelSearchRequestBean> hotelArrayList = new ArrayList<HotelSearchRequestBean>();
	private ListView listview_style;
	private Button title_btn_left;
	private ListviewStyleAdapter adapter;
	private Handler handler;
	private String Shotelstyle,Sstyle,Sprice,Sarea;
	private String panoramicPath;
	private String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_style);
		// The handler must exist before the task starts, because the worker thread posts its
		// result to it.
		createHandler();
		if (getIntent()!=null) {
			if (getIntent().getStringExtra("Shotelstyle")!=null) {
				Shotelstyle = getIntent().getStringExtra("Shotelstyle");
			}
			if (getIntent().getStringExtra("Sstyle")!=null) {
				Sstyle = getIntent().getStringExtra("Sstyle");
			}
			if (getIntent().getStringExtra("Sprice")!=null) {
				Sprice = getIntent().getStringExtra("Sprice");
			}
			if (getIntent().getStringExtra("Sarea")!=null) {
				Sarea = getIntent().getStringExtra("Sarea");
			}
			// Always asks for page 1; arguments map in order to style, area, housetype and
			// pricelevels, so Shotelstyle becomes style and Sstyle becomes housetype. An extra
			// that was absent leaves its field null, which string concatenation writes into the
			// query as the text null.
			HotelTypeSearchTask  beerTask=new HotelTypeSearchTask ("getWineshopSearch",Shotelstyle,Sarea,Sstyle,Sprice,"1");
			beerTask.execute();
		}
		Utils.isNetworkAvailable(ListviewStyle.this);
		initView();
	}
	
	/**
	 * 通知话数据适配器更新数据信息，局部刷新
	 */
	public void adapternotify(){
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	
	private void createHandler() {
		handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		// Code 0 means a failed request or parse, 1 means the list is filled, 5 means redraw an
		// existing adapter; other codes are ignored.
		switch (msg.what) {
		case 0:
				Toast.makeText(ListviewStyle.this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		case 1:
				showList();//初始化数据
			break;
		case 5:
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
					
				}
				break;
		}
		super.handleMessage(msg);
		}
		};
	}
	
	
	private void initView() {
		listview_style =(ListView)findViewById(R.id.listview_style);
		title_btn_left = (Button)findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ListviewStyle.this.finish();
			}
		});
	}

	private void showList() {
		// An empty result still builds and attaches an adapter, so the list shows empty after the
		// toast.
		if (hotelArrayList.size()==0) {
			Toast.makeText(ListviewStyle.this, "没搜到您想要的数据！", Toast.LENGTH_LONG).show();
		}
		adapter= new ListviewStyleAdapter(this,hotelArrayList,Shotelstyle,Sstyle,Sprice,Sarea,listview_style);
		listview_style.setAdapter(adapter);
		listview_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long ids) {
				// Ignores clicks on positions outside the loaded list.
				if (hotelArrayList.size()>position) {
				Intent intent = new Intent();
				intent.setClass(ListviewStyle.this,DialogActivity.class);
				intent.putExtra("id",hotelArrayList.get(position).getId());
				intent.putExtra("panoramicPath",hotelArrayList.get(position).getPanoramicPath());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
				System.gc();
				}
			}
		});
	}
	/**
	 * 获取网络服务器数据
	 *
	 */
	class HotelTypeSearchTask  implements Runnable {
		String url = "";
		public HotelTypeSearchTask  (String method,String style,String area,String housetype,String pricelevels,String pageNum) {
			// Example: method getWineshopSearch with style A, area B, housetype C, pricelevels D
			// and page 1 gives
			// android.action?getWineshopSearch&style=A&area=B&housetype=C&pricelevels=D&pageNum=1
			// under Server.HOST; the method is a bare token with no key.
			url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&style="+style+"&area="+area+"&housetype="+housetype+"&pricelevels="+pricelevels+"&pageNum="+pageNum;
			Log.i("---------------------", "----------------url-----------" + url);
		}
		public void execute() {
			Thread t = new Thread(this);
			t.start();
		}
		
		@Override
		public void run() {
			// A failed request yields an empty string, which the parser rejects, so every network
			// failure ends as code 0.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		/**
		 * 解析Json数据
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// Only errorCode 1 counts as success; any other value posts code 0 and adds
				// nothing.
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode != 1) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
						JSONArray arrayadList = (JSONArray) jsonObject.get("hotelTypeList"); 
						Log.i("-------------", "-------------------------------hotelTypeList---"+arrayadList.length());
						if (arrayadList != null) {//酒店集合
							for (int i = 0;i < arrayadList.length(); i++) {
								HotelSearchRequestBean hotelinfo = new HotelSearchRequestBean();
								JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
								// getString throws JSONException when a key is absent, so one
								// missing field stops the loop and sends code 0, while items
								// already added stay in the list.
								if (jsonObj.getString("id") != null) {
									String id = jsonObj.getString("id").toString();
									hotelinfo.setId(id);
									Log.i("-------------", "---------------------id-------------" + id);
								}
								if (jsonObj.getString("wineshopName") != null) {
									String wineshopName = jsonObj.getString("wineshopName").toString();
									Log.i("-------------", "---------------------wineshopName-------------" + wineshopName);
									hotelinfo.setWineshopName(wineshopName);
								}
								if (jsonObj.getString("type") != null) {
									String type = jsonObj.getString("type");
									hotelinfo.setType(type);
									Log.i("-------------", "---------------------type-------------" + type);
								}
								if (jsonObj.getString("price") != null) {
									String price = jsonObj.getString("price");
									hotelinfo.setPrice(price);
									Log.i("-------------", "---------------------price-------------" + price);
								}
								if (jsonObj.getString("address") != null) {
									String address = jsonObj.getString("address");
									hotelinfo.setAddress(address);
									Log.i("-------------", "---------------------address-------------" + address);
								}
								if (jsonObj.getString("typePic") != null) {
									String typePic = jsonObj.getString("typePic");
									hotelinfo.setTypePic(typePic);
									Log.i("-------------", "---------------------typePic-------------" + typePic);
								}
								if (jsonObj.getString("telephone") != null) {
									String telephone = jsonObj.getString("telephone");
									hotelinfo.setTelephone(telephone);
									Log.i("-------------", "---------------------telephone-------------" + telephone);
								}
								if (jsonObj.getString("panoramicPath") != null) {
									String panoramicPath= jsonObj.getString("panoramicPath");
									hotelinfo.setPanoramicPath(panoramicPath);
									Log.i("-------------", "---------------------panoramicPath-------------" + panoramicPath);
								}
								// Items are appended in the order the server sent them.
								hotelArrayList.add(hotelinfo);
							}
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				// Reached both for malformed JSON and for the empty string returned after a failed
				// request.
				handler.sendEmptyMessage(0);
		}
	}
	/**
	 * 向服务器发送信息
	 */
	private String connServerForResult(String requestUrl) {
		HttpGet httpRequest = new HttpGet(requestUrl);
		String strResult = "";
			try {
				// A new client is made per request.
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200, and either caught exception, leaves strResult empty,
				// so the caller sees one empty string for every failure.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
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
