/*
 * Searches for hotels by name and lists the results. onCreate reads the "name" extra and the saved
 * LON/LAT values, creates the handler and views, then starts a HotelListTask on a new thread. It
 * uses BaseApplication.citymark as the city, or a fixed fallback when that is null or empty. The
 * task fetches JSON over HTTP, appends a HotelListBean for each entry to hotelArrayList, and posts
 * what=1 (success) or what=0 (error) to the handler. On the main thread the handler calls
 * showList, which binds SeachHotelAdapter and an item click that opens PickDetailActivityTest.
 */
package com.eldafen.yicheng.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.SeachHotelAdapter;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.ui.PickDetailActivityTest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class SeachListviewActivity extends Activity {
	private LayoutInflater inflater;
	/**
	 * The background task fills this list and the main thread reads it, but only after what=1
	 * arrives. Nothing clears it, so a second task would append to the old results.
	 */
	ArrayList<HotelListBean> hotelArrayList = new ArrayList<HotelListBean>();
	private ListView listview_hotel;
	private SeachHotelAdapter adapter;
	private Button title_btn_left;
	private String name;
	private SharedPreferences settings;
	/**
	 * These default to "" when the preferences lack LON or LAT. They go into the URL as they are.
	 */
	private String lon="",lat="";
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 无title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seach_listview);
		inflater = LayoutInflater.from(this);
		// If the extra is absent, name stays null, and HotelListTask then sends the text "null" as
		// the search name.
		if(getIntent()!=null&&getIntent().getStringExtra("name")!=null){
			name=getIntent().getStringExtra("name").toString();
		}
		settings=getSharedPreferences("PatrolerInfo",MODE_PRIVATE);
		lon=settings.getString("LON","");
		lat=settings.getString("LAT","");
		// The handler has to exist before any task thread starts, because the task posts its
		// result through it.
		createHandler();
		initview();
		// The first page ("1") is requested with the app-wide city mark, or with the fallback
		// value when that mark is null or empty.
		if (BaseApplication.citymark != null&& !BaseApplication.citymark.equals("")) {
			HotelListTask beerTask = new HotelListTask("getHotelSearch",
					BaseApplication.citymark,name,lon,lat,"1");
			beerTask.execute();
		}else {
			HotelListTask beerTask = new HotelListTask("getHotelSearch",
					"17,245",name,lon,lat,"1");
			beerTask.execute();
		}
	}
	/**
	 * Lets code outside the main thread ask for a list refresh: it posts what=5, and the handler
	 * then calls notifyDataSetChanged on the main thread.
	 */
	public void adapternotify(){
		Message msg=new Message();
		msg.what=5;
		handler.sendMessage(msg);
	}
	private void createHandler(){
		// The handler is built in onCreate on the main thread, so handleMessage runs there. That
		// lets the worker thread hand off view updates it must not make itself.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// what=1 comes only from a successful parse; 0 from a nonzero errorCode or a failed request.
				case 0:
					Toast.makeText(SeachListviewActivity.this, "网络异常...", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					showList();
					break;
				case 5:
					// The adapter exists only after showList has seen a non-empty result, so a
					// what=5 that arrives earlier is ignored.
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initview(){
		listview_hotel=(ListView) findViewById(R.id.listview_hotel);
		title_btn_left=(Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void showList(){
		// An empty result, for example a wineshopList of length 0, shows a toast and closes the
		// screen instead of showing an empty list.
		if (hotelArrayList.size() == 0) {
				Toast.makeText(SeachListviewActivity.this, "没找到相关名字的精品酒店", Toast.LENGTH_SHORT).show();
				finish();
		}else {
			// The adapter receives the same hotelArrayList object plus the search name, the
			// coordinates and the ListView.
			adapter = new SeachHotelAdapter(SeachListviewActivity.this, inflater, hotelArrayList,name,lon,lat,listview_hotel);
			listview_hotel.setAdapter(adapter);
			listview_hotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long ids) {
					// This bounds check keeps a click on a position past the end of the list from
					// throwing.
					if (hotelArrayList.size()>position) {
						Intent it=new Intent(SeachListviewActivity.this,PickDetailActivityTest.class);
						it.putExtra("id",hotelArrayList.get(position).getId());
						// The person count sent to the detail screen is always the fixed string
						// "20".
						it.putExtra("personNum","20");
						it.putExtra("panoramicPath", hotelArrayList.get(position).getPanoramicPath());
						it.putExtra("hotelimgUrl", hotelArrayList.get(position).getImgurl());
						it.putExtra("lon", hotelArrayList.get(position).getLon());
						it.putExtra("lat", hotelArrayList.get(position).getLat());
						startActivity(it);
						System.gc();
					}
				}
			});
		}
	}
	/**
	 * Builds the request URL once in its constructor. execute() then runs the fetch and the parse
	 * on a fresh thread, and the result reaches the UI only as handler messages.
	 */
	class HotelListTask implements Runnable {

		String url;

		public HotelListTask(String method,String cityMark,String name,String lon,String lat,String pageNum) {

			// the search text is user input and must be escaped inside the query string
			String encodedName = String.valueOf(name);
			try {
				// For example, "A B" becomes "A+B". If encoding fails, the catch keeps the raw
				// text.
				encodedName = URLEncoder.encode(encodedName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The method name is a bare query token with no key, so the query reads
			// "android.action?getHotelSearch&cityMark=...". Only the name is URL-encoded.
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method + "&cityMark="+cityMark+"&name="+encodedName+"&lon="+lon+"&lat="+lat+"&pageNum="+pageNum;
			Log.i("---------------------", "----------------url-----------"+url);
		}

		public void execute() {

			// Each call starts a new thread, and nothing here stops or joins it.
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
				// An empty strResult (non-200 status or I/O failure) makes this throw
				// JSONException, which reports what=0 to the handler.
				JSONObject jsonObject = new JSONObject(strResult);
				// The value must be a JSON integer. 1 means success, and any other value reports
				// what=0.
				Integer errorCode = (Integer) jsonObject.get("errorCode"); // 查询状态码
				if (errorCode != 1) {
					// 错误
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					// A missing "wineshopList" key makes get throw JSONException, which reports
					// what=0.
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("wineshopList");
					Log.i("-------------", "-------------------------------wineshopList---"+arrayadList.length());
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							HotelListBean hotelinfo = new HotelListBean();
							JSONObject jsonObj = (JSONObject) arrayadList
									.opt(i);
							// getString throws when a key is absent, so all eight fields are
							// required. One missing field ends the loop and reports what=0, but
							// the hotels added before it stay in hotelArrayList.
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id").toString();
								hotelinfo.setId(id);
								Log.i("-------------", "---------------------id-------------"+id);
							}
							if (jsonObj.getString("wineshopName") != null) {
								String name = jsonObj.getString("wineshopName").toString();
								Log.i("-------------", "---------------------name-------------"+name);
								hotelinfo.setWineshopname(name);
							}
							if (jsonObj.getString("imgUrl") != null) {
								String hotelimgUrl = jsonObj.getString("imgUrl");
								hotelinfo.setImgurl(hotelimgUrl);
								Log.i("-------------", "---------------------hotelimgUrl-------------"+hotelimgUrl);
							}

							if (jsonObj.getString("price") != null) {
								String price = jsonObj.getString("price");
								hotelinfo.setPrice(price);
								Log.i("-------------", "---------------------price-------------"+price);
							}
							if (jsonObj.getString("address") != null) {
								String address = jsonObj.getString("address");
								hotelinfo.setAddress(address);
							}
							if (jsonObj.getString("panoramicPath") != null) {
								String panoramicPath = jsonObj.getString("panoramicPath");
								hotelinfo.setPanoramicPath(panoramicPath);
							}
							if (jsonObj.getString("lon") != null) {
								String lon = jsonObj.getString("lon");
								hotelinfo.setLon(lon);
								Log.i("-------------", "---------------------lon-------------"+lon);
							}
							if (jsonObj.getString("lat") != null) {
								String lat = jsonObj.getString("lat");
								hotelinfo.setLat(lat);
								Log.i("-------------", "---------------------lat-------------"+lat);	
							}
							// Each item is added to the shared list before what=1 is sent, so
							// showList sees the whole batch.
							hotelArrayList.add(hotelinfo);
						}
					}
					// This is sent even when the array was empty. showList then handles the empty
					// case.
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
		 * Returns the response body only for status 200. Any other status, or an exception,
		 * returns "".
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
