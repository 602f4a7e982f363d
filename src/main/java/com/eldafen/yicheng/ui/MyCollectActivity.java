/*
 * Lists the hotels saved under the current user and sends the user's position with the request.
 * onCreate reads the user from preferences and picks a longitude and latitude from the last known
 * GPS fix, then the last network fix, then saved values, then a built-in default pair; any fresh
 * fix is written back. It then creates the handler and starts a HotelListTask thread that
 * downloads JSON, fills hotelArrayList and posts code 1 so showList builds the adapter, or code 0
 * for a network-error toast. A network location listener is registered in onCreate and removed in
 * onDestroy, and it only logs fixes.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.MyCollectAdapter;
import com.eldafen.yicheng.bean.HotelListBean;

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

public class MyCollectActivity extends Activity {
	/**
	 * Filled by the background parse and shared with the adapter, so adapternotify after a change
	 * redraws the rows.
	 */
	ArrayList<HotelListBean> hotelArrayList = new ArrayList<HotelListBean>();
	private ListView listview_hotel;
	private Button title_btn_left;
	private MyCollectAdapter adapter;
	private Handler handler;
	private LayoutInflater inflater;
	private SharedPreferences settings;
	/**
	 * Last known GPS fix, read only when the GPS provider is enabled.
	 */
	private Location location = null;//记录最后一次更新
	/**
	 * Last known network fix; applied after GPS, so it wins when both exist.
	 */
	private Location nlocation = null;//记录最后一次更新
	/**
	 * Coordinates are kept as strings because they are only ever put into the URL and handed to
	 * the adapter.
	 */
	private String lon = "";
	private String lat = "";
	/**
	 * Sent to the server as the cellPhone parameter; empty when no user was stored.
	 */
	private String user = "";
	/**
	 * Preference file and key names; this class reads USER, LON and LAT and writes back LON and
	 * LAT.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String LON = "LON";
	public static final String LAT = "LAT";
	public static final String USER = "USER";
	public static final String CITYCODE = "CITYCODE";
	public static final String	ISLOGIN = "ISLOGIN"; 
	private LocationListener locationListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		user = settings.getString(USER,"");
		// 获取用户所在经纬度
		LocationManager locationManager = (LocationManager) MyCollectActivity.this
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			 location = locationManager
			.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				// Concatenating a double with an empty string gives its decimal text, for example
				// 30.5 becomes "30.5".
				lat = location.getLatitude() + "";
				lon = location.getLongitude() + "";
			}
		}
		// The listener only logs; later fixes never change lat, lon or the request already sent.
		locationListener = new LocationListener() { 
		  @Override 
		  public void onStatusChanged(String provider, int status, Bundle extras) { 
		  } 
		  @Override 
		  public void onProviderEnabled(String provider) { 
		  } 
		  @Override 
		  public void onProviderDisabled(String provider) { 
		  } 
		  @Override 
		  public void onLocationChanged(Location location) { 
		   // Called when a new location is found by the network location provider. 
		   if (location != null) { 
		    Log.e("Map", "Location changed : Lat: " 
		      + location.getLatitude() + " Lng: "
		      + location.getLongitude()); 
		 } 
		  } 
		}; 
		// Register the listener with the Location Manager to receive location updates 
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0,
				locationListener);
		// Read after registering the listener for network updates with a 1000 ms minimum interval
		// and 0 m minimum distance.
		nlocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
	
		if (nlocation != null) {
			lat = nlocation.getLatitude() + "";
			lon = nlocation.getLongitude() + "";
		}
		// Fallback applies only when both fixes are missing, for example GPS disabled and no
		// network fix gives the saved pair.
		if (location == null && nlocation == null) {
			lon = settings.getString(LON, "");
			lat = settings.getString(LAT, "");
			// Only LON is tested; when it is empty both values are replaced by the built-in pair.
			if (lon == null || lon.equals("")) {
				lon = "120.161643";
				lat = "30.279697";
			}
		} else {
			
			// Saves the fresh fix so a later launch with no fix at all reuses it.
			settings.edit().putString(LON,
					lon).putString(LAT, lat).commit();
	
		}
		initView();
		// The handler must exist before the task starts, since the worker thread posts to it.
		createHandler();
		// Always asks for page 1 of the user's saved list.
		HotelListTask  beerTask=new HotelListTask ("getMyCollect",user,lon,lat,"1");
		beerTask.execute();
	}

	/**
	 * Unregisters the listener added in onCreate so updates stop with the Activity.
	 */
	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}
	
	private void createHandler() {
		handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		// Code 0 means a failed request or parse, 1 means the list is filled, 5 means redraw an
		// existing adapter.
		switch (msg.what) {
		case 0:
				Toast.makeText(MyCollectActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 通知话数据适配器更新数据信息，局部刷新
	 */
	public void adapternotify(){
		// Posts code 5 so the refresh runs on the handler's thread; before showList creates the
		// adapter it has no effect.
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	private void initView() {
		listview_hotel =(ListView)findViewById(R.id.listview_hotel);
		title_btn_left = (Button)findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyCollectActivity.this.finish();
			}
		});
	}

	private void showList() {
		inflater = LayoutInflater.from(MyCollectActivity.this);
		// The adapter receives the position and user as well as the list and the ListView.
		adapter= new MyCollectAdapter(MyCollectActivity.this,inflater,hotelArrayList,lon,lat,user,listview_hotel);
		listview_hotel.setAdapter(adapter);
		listview_hotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long ids) {
				// Ignores clicks on positions outside the loaded list.
				if (hotelArrayList.size()>position) {
				//跳转到体验详情界面
				Intent it = new Intent();
				it.setClass(MyCollectActivity.this,PickDetailActivityTest.class);
				it.putExtra("id",hotelArrayList.get(position).getId());
				// personNum is the same constant for every item.
				it.putExtra("personNum","20");
				it.putExtra("panoramicPath",hotelArrayList.get(position).getPanoramicPath());
				it.putExtra("hotelimgUrl", hotelArrayList.get(position).getImgurl());
				it.putExtra("lon", hotelArrayList.get(position).getLon());
				it.putExtra("lat", hotelArrayList.get(position).getLat());
				startActivity(it);
				System.gc();
				}
			}
		});
	}
	/**
	 * 获取网络服务器数据
	 *
	 */
	class HotelListTask  implements Runnable {
		String url = "";
		public HotelListTask  (String method,String cellPhone,String lon,String lat,String pageNum) {
			// Example: method getMyCollect, user U, lon X, lat Y and page 1 give
			// android.action?getMyCollect&cellPhone=U&lon=X&lat=Y&pageNum=1 under Server.HOST; the
			// method is a bare token with no key.
			url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cellPhone="+cellPhone+"&lon="+lon+"&lat="+lat+"&pageNum="+pageNum;
			
			Log.i("---------------------", "----------------url-----------" + url);
		}
		public void execute() {
			Thread t = new Thread(this);
			t.start();
		}
		
		@Override
		public void run() {
			// A failed request yields an empty string, which the parser rejects, so network
			// failures end as code 0.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		/**
		 * 解析Json数据
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// 状态信息
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode != 1) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
						// The items here sit under wineshopList.
						JSONArray arrayadList = (JSONArray) jsonObject.get("wineshopList"); 
						Log.i("-------------", "-------------------------------wineshopList---"+arrayadList.length());
						if (arrayadList != null) {//酒店集合
							for (int i = 0;i < arrayadList.length(); i++) {
								HotelListBean hotelinfo = new HotelListBean();
								JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
								// getString throws JSONException when a key is absent, so a
								// missing required field stops the loop and sends code 0, keeping
								// items already added.
								if (jsonObj.getString("id") != null) {
									String id = jsonObj.getString("id").toString();
									hotelinfo.setId(id);
									Log.i("-------------", "---------------------id-------------" + id);
								}
								if (jsonObj.getString("name") != null) {
									String name = jsonObj.getString("name").toString();
									
									Log.i("-------------", "---------------------name-------------" + name);
									// The JSON name field is stored through setWineshopname.
									hotelinfo.setWineshopname(name);
								}
								if (jsonObj.getString("imgUrl") != null) {
									String hotelimgUrl = jsonObj.getString("imgUrl");
									hotelinfo.setImgurl(hotelimgUrl);
									Log.i("-------------", "---------------------hotelimgUrl-------------" + hotelimgUrl);
								}
								if (jsonObj.getString("price") != null) {
									String price = jsonObj.getString("price");
									hotelinfo.setPrice(price);
									Log.i("-------------", "---------------------price-------------" + price);
								}
								if (jsonObj.getString("address") != null) {
									String address = jsonObj.getString("address");
									hotelinfo.setAddress(address);
								}
								if (jsonObj.getString("type") != null) {
									String type = jsonObj.getString("type");
									hotelinfo.setType(type);
								}
								if (jsonObj.getString("panoramicPath") != null) {
									String panoramicPath = jsonObj.getString("panoramicPath");
									hotelinfo.setPanoramicPath(panoramicPath);
								}
								if (jsonObj.getString("lon") != null) {
									String lon = jsonObj.getString("lon");
									hotelinfo.setLon(lon);
								}
								if (jsonObj.getString("lat") != null) {
									String lat = jsonObj.getString("lat");
									
									hotelinfo.setLat(lat);
								}
								// distance is checked with has first, so an item without it is
								// still added, unlike the other fields, which must all be present.
								if (jsonObj.has("distance")) {
									if (jsonObj.getString("distance") != null) {
										String distance = jsonObj.getString("distance");
										hotelinfo.setDistance(distance);
									}
								}
								hotelArrayList.add(hotelinfo);
							}
					}
					// Code 1 is sent even when the array is empty, so showList always runs after a
					// successful response.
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
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200, and either caught exception, leaves strResult empty,
				// so the caller gets one empty string for every failure.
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
