/*
 * Shows a list of hotels and food venues for the current position. onCreateView picks coordinates
 * from the last known GPS fix, then the network fix, then the saved preferences, then fixed
 * defaults, and saves any live fix. It then starts a background HotelListTask that fetches and
 * parses the server's JSON into hotelArrayList. The task posts a message to a main-thread Handler,
 * which builds the adapter and wires row clicks to a detail screen. The Handler must exist before
 * the task starts, because the worker thread posts to it.
 */
package com.eldafen.yicheng.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListviewHotelAdapter;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.sliding.actionbar.IARActionBar;
import com.eldafen.yicheng.sliding.actionbar.OnBackClickListener;
import com.eldafen.yicheng.ui.PickDetailActivityTest;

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

@SuppressLint("ValidFragment")
public class PickActivityFragment extends Fragment implements OnBackClickListener{

	public PickActivityFragment() {}
	/**
	 * The activity and context stored here are overwritten in onCreateView by getActivity(), so
	 * the fragment works the same when created with the empty constructor.
	 */
	public PickActivityFragment(BaseApplication application,Activity activity,Context context) {
		mActivity=activity;
		this.context=context;
	}

	/**
	 * Name of the private preferences file that keeps the last coordinates under LON and LAT and
	 * the city code under CITYCODE, all as strings.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
    public static final String LON = "LON"; //定位的经度
    public static final String LAT = "LAT"; //定位的纬度
    public static final String CITYCODE = "CITYCODE"; //当前定位城市
    private SharedPreferences settings;
	protected View mView;
	private Activity mActivity;
	private IARActionBar action_bar;
	private Context context;
	/**
	 * Filled on the worker thread by parseJsonMulti and read on the main thread only after the
	 * Handler receives message 1.
	 */
	ArrayList<HotelListBean> hotelArrayList = new ArrayList<HotelListBean>();
	private LayoutInflater inflater;
	private ListView listview_hotel;
	private ListviewHotelAdapter adapter;
	private Handler handler;
	LocationManager locationManager;
	private Location location = null;
	private Location nlocation = null;
	/**
	 * Coordinates are kept as decimal strings because they are concatenated straight into the
	 * request URL and stored with putString.
	 */
	private String lon = "";
	private String lat = "";
	
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        // Only logs fixes; the coordinates used for the request are read once when the view is
        // created and do not follow later updates.
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.e("Map", "Location changed : Lat: "
                        + location.getLatitude() + " Lng: "
                        + location.getLongitude());
            }
        }
    };
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	/* -----------------------获取相关信息-------------------------------------------------*/
    	this.inflater = inflater;
    	mView = inflater.inflate(R.layout.sliding_listview_hotelcenter, container,false);
    	mActivity = getActivity();
    	context = mActivity;
    	
        settings = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
    	BaseApplication.citymark = settings.getString(CITYCODE, "");
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS last-known fix is read only when that provider is enabled, so location stays
        // null otherwise.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if (location != null){
	        	lat=location.getLatitude()+"";
	        	lon=location.getLongitude()+"";
	        }
        }
        // Registers for network updates at most once per second with no minimum distance;
        // onDestroyView removes this registration.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        nlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // A network fix, when present, overwrites any GPS values read above, so network
        // coordinates win when both exist.
        if (nlocation != null){
        	lat=nlocation.getLatitude()+"";
        	lon=nlocation.getLongitude()+"";
        }
        // Only when neither provider gave a fix are the saved coordinates used, and if none were
        // ever saved the hard-coded pair is used instead; otherwise the fresh fix is persisted for
        // the next start.
        if(location == null&&nlocation == null){
        	lon = settings.getString(LON, "");
        	lat = settings.getString(LAT, "");
        	if (lon == null||lon.equals("")) {
        		lon = "120.161643";
        		lat = "30.279697";
    		}
        }else{
        	settings.edit().putString(LON,lon).putString(LAT,lat).commit();
        }
        
        // Order matters: initView must find action_bar before setListener uses it, and
        // createHandler must run before the task thread can post to handler.
        initView();
        setListener();
        createHandler();  
        
        // An empty or absent saved city code falls back to the fixed cityMark "17,245"; page 1 is
        // always requested here.
        if(BaseApplication.citymark==null||BaseApplication.citymark.equals("")){
            HotelListTask beerTask = new HotelListTask("getWineshopAndFood","17,245",lon,lat,"1");
	        beerTask.execute();
        }else{
            HotelListTask beerTask = new HotelListTask("getWineshopAndFood",BaseApplication.citymark,lon,lat,"1");
	        beerTask.execute();
        }

        return mView;
    }
    
    public void onDestroyView() {  
        super.onDestroyView();  
        if(locationManager != null){  
            locationManager.removeUpdates(locationListener);  
        }  
    }

    /**
     * 消息处理器,对界面显示进行处理
     */
    @SuppressLint("HandlerLeak")
	private void createHandler() {
		// Created on the main thread, so handleMessage runs on the UI thread even when messages
		// come from the worker thread. Message 1 builds the list, and 5 refreshes it. Any other
		// value, such as the 0 sent on a server error code, matches no case and leaves the screen
		// unchanged.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showList();
					break;
				case 5:
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					listview_hotel.setLayoutAnimation(getListAnim());
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
    /**
     * Can be called from any thread; the refresh and replayed layout animation happen on the main
     * thread through the Handler.
     */
    public void adapternotify(){
		Message msg = new Message();
	    msg.what = 5;
	    handler.sendMessage(msg);
	}

	// 初始化view
	private void initView() {
		listview_hotel=(ListView)mView.findViewById(R.id.listview_hotel);
		listview_hotel.setLayoutAnimation(getListAnim());
		action_bar = (IARActionBar)mView.findViewById(R.id.action_bar);
	}
	
	// 显示精选列表数据
	private void showList() {
		// A new adapter is built on every message 1, over the shared hotelArrayList and the
		// coordinates chosen in onCreateView.
		adapter = new ListviewHotelAdapter(this, inflater, hotelArrayList,lon,lat,listview_hotel);
		listview_hotel.setAdapter(adapter);
		listview_hotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				// Positions outside the loaded data are ignored, so clicks that do not map to a
				// hotel start nothing.
				if (hotelArrayList.size() > position) {
					Intent it = new Intent(mActivity,PickDetailActivityTest.class);
					it.putExtra("id", hotelArrayList.get(position).getId());
					// personNum is always sent as the fixed string "20", whichever row is clicked.
					it.putExtra("personNum", "20");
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

	/**
	 * 获取ListView的动画效果
	 */
	private LayoutAnimationController getListAnim() {
		// 动画集合
		AnimationSet set = new AnimationSet(true);
		// 透明度动画
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		// The fade lasts 900 ms and the slide 500 ms, so the set runs for the longer fade while
		// the slide finishes first.
		animation.setDuration(900);
		set.addAnimation(animation);
		// 相对自身定位：y轴从-1倍自身距离移动到原位，x轴没有变化
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row half an animation length after the previous one, giving
		// the staggered entry.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;

	}
   
    /**
     * Registers this fragment as the back listener, so the action bar's back button opens the
     * sliding menu instead of leaving the screen.
     */
    protected void setListener() {
    	action_bar.setOnBackClickListener(this);
    	action_bar.setTitle("精选");
    	action_bar.setVisibility();
    }

    /**
     * 当点击返回按钮回调函数
     */
    @Override
    public void onBackClick() {
    	showSlidingMenu();
    }

    /**
     * 显示侧滑菜单
     */
    protected void showSlidingMenu() {
		((MainActivity)mActivity).showMenu();
	}

    /**
     * Each call to execute starts a new plain Thread that runs the request and parsing off the UI
     * thread, then reports back only through handler messages.
     */
    class HotelListTask implements Runnable {// 根据后台数据列出酒店列表
    	String url;
        /**
         * The method name goes in bare right after "?". For example, empty citymark, lon
         * 120.161643, lat 30.279697 gives
         * ".../android.action?getWineshopAndFood&cityMark=17,245&lon=120.161643&lat=30.279697&pageNum=1".
         */
        public HotelListTask(String method,String cityMark,String lng1, String lat1,String currPage) {
 	       url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cityMark="+cityMark
 	       				     +"&lon="+lng1
 	       				     +"&lat="+lat1
 	       				     +"&pageNum="+currPage;
 	    	Log.i("---------------------","----------------url-----------"+url);
        }
        public void execute() {
            Thread thread = new Thread(this);
            thread.start();
       }

       /**
        * If the request fails, the empty string makes new JSONObject throw, so the catch block
        * logs it and no message reaches the Handler.
        */
       public void run() {
    	  String strResult = connServerForResult(url);
          parseJsonMulti(strResult);
       }

       private void parseJsonMulti(String strResult) {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            // The cast expects errorCode to be parsed as an Integer; any code other than 1 sends
            // message 0 and adds no items.
            int errorCode = (Integer) jsonObject.get("errorCode");
            if(errorCode!=1){
           	 Message msg = new Message();
           	    msg.what = 0;
           	    handler.sendMessage(msg);
            }else{
	            JSONArray arrayadList = (JSONArray) jsonObject.get("wineshopAndFoodList");
	            if (arrayadList != null){
		            // Items are appended to the existing list without clearing it, so running the
		            // task twice would list the same entries twice.
		            for (int i = 0; i < arrayadList.length(); i++) {
		            	HotelListBean hotelinfo = new HotelListBean();
		 				JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
		 				// getString throws when a key is absent, so a row missing any of id
		 				// through lat ends the whole parse in the catch block. Rows added before
		 				// it stay in the list, but message 1 is never sent.
		 				if (jsonObj.getString("id") != null) {
		 					String id = jsonObj.getString("id").toString();
		 					hotelinfo.setId(id);
		 					Log.i("-------------","---------------------id-------------"+id);
		 				}
		 				if (jsonObj.getString("name") != null) {
		 					String name = jsonObj.getString("name").toString();
		 					Log.i("-------------","---------------------name-------------"+name);
		 					hotelinfo.setWineshopname(name);
		 				}
		 				if (jsonObj.getString("imgUrl") != null) {
		 					String hotelimgUrl = jsonObj.getString("imgUrl");
		 					hotelinfo.setImgurl(hotelimgUrl);
		 					Log.i("-------------","---------------------hotelimgUrl-------------"+hotelimgUrl);
		 				}
		 				if (jsonObj.getString("price") != null) {
		 					String price = jsonObj.getString("price");
		 					hotelinfo.setPrice(price);
		 					Log.i("-------------","---------------------price-------------"+price);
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
		 				// distance is the only optional field: it is read only when the key is
		 				// present, leaving the bean's distance unset otherwise.
		 				if (jsonObj.has("distance")){
		 					if (jsonObj.getString("distance") != null) {
			 					String distance = jsonObj.getString("distance");
			 					hotelinfo.setDistance(distance);
			 				}
		 				}
		 				hotelArrayList.add(hotelinfo);
		 			}
	            }
            	// Sent once after every row is parsed, which is what hands the completed list to
            	// showList on the main thread.
            	Message msg = new Message();
        	    msg.what = 1;
        	    handler.sendMessage(msg);
            }
        } catch (JSONException e) {
        	System.out.println("Jsons parse error !");
        	e.printStackTrace();
        }

    }
    
       /**
        * Returns the response body only for HTTP 200. Other statuses and protocol or I/O failures
        * return the empty string, and their exceptions are only printed.
        */
       private String connServerForResult(String requestUrl) {
		   HttpGet httpRequest = new HttpGet(requestUrl);
		   String strResult = "";
	       try {
	         HttpClient httpClient = new DefaultHttpClient();
	         HttpResponse httpResponse = httpClient.execute(httpRequest);
	         if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        	 strResult = EntityUtils.toString(httpResponse.getEntity());
		  	         }
		       } 
	       catch (ClientProtocolException e) {
		         e.printStackTrace();
		       } catch (IOException e) {
		         e.printStackTrace();
		       }
	       return strResult;
	     }
    }
    
}
