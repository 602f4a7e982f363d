/*
 * Drives the left sliding menu: a five-entry list that swaps the content fragment in MainActivity,
 * plus a city selector that feeds the app-wide city code. On creation it starts a background
 * thread that downloads the city list into citylist and mapcity, and starts a Baidu location
 * client whose first fix with a city name is matched against mapcity. The city code lives in the
 * static BaseApplication.citymark and in the "PatrolerInfo" preferences. There, CITYCODE and
 * CITYNAME hold the active city, CITYMA and CITYNA the city the user chose, and LOCALNAME the
 * located city.
 */
package com.eldafen.yicheng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavetia.utils.PhoneHelper;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.LeftActivityAdapter;
import com.eldafen.yicheng.bean.CityUpdateListBean;
import com.eldafen.yicheng.db.DbOperate;
import com.eldafen.yicheng.ui.OurCitysActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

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

/**
 * 左侧抽屉Fragment
 */
@SuppressLint("ValidFragment")
public class LeftAcivityFragment extends ListFragment{
	
	private LeftActivityAdapter adapter;
	private BaseApplication application;
	private Activity mActivity;
	private Context context;
	/**
	 * Name of the private preferences file that all the key constants below index into.
	 */
	public static final String SETTING_INFOS="PatrolerInfo";
	public static final String CITYMA="CITYMA";
	public static final String CITYNA="CITYNA";
	public static final String CITYNUM="CITYNUM";
	public static final String CITYCODE="CITYCODE";
	public static final String CITYNAME="CITYNAME";
	public static final String LOCALNAME="LOCALNAME";
	private SharedPreferences settings;
	public int icity ;//城市码值是数字的，从保存的城市信息中拿到
	private boolean isFirst;
	protected View mView;//侧滑出的view
	private String loc=null;//定位城市
	private TextView city_select;//用来确定选择的城市
	private String name;
	private String updatetime;
	private DbOperate dboperate;
	//地图定位的
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	private String[] citys;
	private String[] citymarks;
	/**
	 * Messages from the download thread reach the UI thread through this handler.
	 */
	public static Handler handler;//创建消息
	
	/**
	 * Holds hot cities followed by every entry of cityList; only this fragment's parser appends to
	 * it, and nothing clears it, so each run adds to what is already there.
	 */
	private ArrayList<HashMap<String, String>> citylist=new ArrayList<HashMap<String,String>>();
	/**
	 * Holds only cityList entries (with their "letter"), and is the list that location fixes are
	 * matched against, so a city present only in hotCityList is never matched.
	 */
	private ArrayList<HashMap<String, String>> mapcity=new ArrayList<HashMap<String,String>>();
	
	private String areaMa;
	private String areaName;
	
	public LeftAcivityFragment(){
		super();
	}
	/**
	 * Only this constructor sets dboperate. onCreateView takes application, mActivity and context
	 * from the hosting activity again, as an instance recreated through the no-argument
	 * constructor needs them too.
	 */
	public LeftAcivityFragment(BaseApplication application,Activity activity,Context context){
		this.application=application;
		this.mActivity=activity;
		this.context=context;
		dboperate=new DbOperate(context);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so layout params of the root come only from the
		// layout file.
		mView = inflater.inflate(R.layout.sliding_menuleft, null);
		mActivity = getActivity();
		context = mActivity;
		application = (BaseApplication) mActivity.getApplication();
		// 初始化定位
		mLocationClient = new LocationClient(getActivity().getApplicationContext());

		// The handler must exist before the download thread starts, since that thread posts its
		// result messages to it.
		createHandler();
		//城市列表数据
		CityListTask list=new CityListTask("getLoctionCity");
		list.execute();
		
		mLocationClient.registerLocationListener(myListener);

		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setAddrType("all");// 设置返回值中添加位置信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 3000 ms span the client keeps reporting until stopListener is called; fixes
		// without a usable city are simply ignored and polling continues.
		option.setScanSpan(3000); // 设置定时定位的时间间隔。单位ms
		option.disableCache(false);//true表示禁止缓存定位
		option.setPriority(2);
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		// start() begins the periodic updates and requestLocation() asks for a fix now; results
		// arrive in MyLocationListener.
		mLocationClient.requestLocation();

		initView();
		
		// A saved CITYNAME replaces the selector text right away; a later location fix may
		// overwrite it again.
		settings=context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		if(!settings.getString(CITYNAME,"").equals(""))
			city_select.setText(settings.getString(CITYNAME,""));
		// CITYNUM defaults to 0 when it was never stored.
		icity=settings.getInt(CITYNUM, 0);
		isFirst=settings.getBoolean("isFirst", true);
		Log.i("--------------", "-------------settings--------------"+icity);
		
		return mView;
	}
	
	private void initView(){
		city_select=(TextView)mView.findViewById(R.id.city_select);
		city_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),OurCitysActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled OurCitysActivity returns no Intent, so the current city stays unchanged;
		// requestCode is not checked.
		if(data==null){
			return;
		}
		areaName=data.getStringExtra("areaName");
		areaMa=data.getStringExtra("areaMark");

		city_select.setText(areaName);
		
		BaseApplication.citymark=areaMa;
		// Writing both the active keys (CITYCODE, CITYNAME) and the chosen keys (CITYMA, CITYNA)
		// makes the location prompt treat this city as the user's own choice.
		settings.edit().putString(CITYCODE, BaseApplication.citymark).commit();
		settings.edit().putString(CITYMA, BaseApplication.citymark).commit();
		settings.edit().putString(CITYNAME, areaName).commit();
		settings.edit().putString(CITYNA, areaName).commit();
		
		// The pick list is rebuilt so it loads with the new city code.
		Fragment newContent = new PickActivityFragment(application,mActivity,context);
		if (newContent != null)
			switchFragment(newContent);
	}
	
	private void createHandler(){
		// The handler is static and is replaced on every onCreateView. Only what 2 is handled, by
		// showing a MyBookingFragment in the content area. The 0 and 1 sent by CityListTask fall to default.
		handler = new Handler(){
			Fragment newContent=null;
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					newContent=new MyBookingFragment(application,mActivity,context);
					switchFragment(newContent);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	@Override
	public void onDestroy() {
		stopListener();
		super.onDestroy();
	}
	
	public void stopListener(){
		// Stops only a started client; nulling it makes later calls, such as the one from
		// onDestroy after the listener stopped, do nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter pairs the color_names strings with five icons in order, and their positions
		// 0 to 4 are the cases handled in onListItemClick.
		String[] colors=getResources().getStringArray(R.array.color_names);
		adapter=new LeftActivityAdapter(context, colors, new int[]{R.drawable.side_hotel_recommend,R.drawable.side_cate_find,R.drawable.side_hotel_search,R.drawable.side_my_booking,R.drawable.side_person_nor});
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;
		// Any position outside 0 to 4 leaves newContent null, so nothing is switched.
		switch (position) {
		case 0:
			newContent = new PickActivityFragment(application,mActivity,context);
			break;
		case 1:
			newContent = new FindActivityFragment(application,mActivity,context);
			break;
		case 2:
			newContent = new SearchActivityFragment(application,mActivity,context);
			break;
		case 3:
			newContent = new MyBookingFragment(application,mActivity,context);
			break;
		case 4:
			newContent=new PersonActivityFragment(application,mActivity,context);
			break;
		}
		if (newContent != null){
			switchFragment(newContent);
		}
	}

	/**
	 * 切换Fragment
	 * @param fragment 切换后进入的Fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or the host is not a MainActivity.
		if (getActivity() == null)
			return;
		
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}
	
	class CityListTask implements Runnable{
		private CityUpdateListBean cityinfos;
		private DbOperate dboperate;
		String url;
		/**
		 * The method name is appended as the query string of the service URL.
		 */
		public CityListTask(String method) {
			url = Server.HOST + "/3H_Android_Service/android.action?" + method ;	
		}

		public void execute() {			
			// Each call starts a new thread, so network and parsing never run on the UI thread.
			Thread thread = new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			
			String strResult = connServerForResult(url);
			// An empty string from a failed request makes new JSONObject throw, which is caught in
			// parseJsonMulti, so no message at all is sent in that case.
			parseJsonMulti(strResult);
			Log.i("---------------------", "----------------strResultcity-----------"+strResult);
		}
		//解析json字符串方法，把url地址获得json字符串通过这个方法解析
			private void parseJsonMulti(String strResult) {
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					// Any errorCode other than 1 sends what 0 and parses nothing.
					int isSuccess= (Integer) jsonObject.get("errorCode");
					if (isSuccess != 1) {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						//解析热门城市的数组
						JSONArray hotList=(JSONArray)jsonObject.get("hotCityList");
						if(hotList!=null){
							for(int i=0;i<hotList.length();i++){
								JSONObject jsonObjc=(JSONObject)hotList.opt(i);
								HashMap<String, String> map= new HashMap<String, String>();
								String hotmap = jsonObjc.getString("areaMark").toString();
								map.put("areaMark", hotmap);
								String hotname = jsonObjc.getString("areaName").toString();
								map.put("areaName", hotname);
								citylist.add(map);
							}
						}
						//解析普通城市的数组
						JSONArray arrayadList = (JSONArray) jsonObject.get("cityList");
						if (arrayadList != null) {
							for (int i = 0; i < arrayadList.length(); i++) {
								JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
								JSONArray jsonArray = jsonObj.getJSONArray("cityNameList");
								for(int j=0;j<jsonArray.length();j++){
									HashMap<String, String> map= new HashMap<String, String>();
									
									// The letter is read from the group, so every city in one
									// cityNameList gets the same letter.
									String letter = jsonObj.getString("letter").toString();
									map.put("letter", letter);
									JSONObject jsonObjc = jsonArray.getJSONObject(j);
									String areaMark = jsonObjc.getString("areaMark").toString();
									map.put("areaMark", areaMark);
									String areaName = jsonObjc.getString("areaName").toString();
									map.put("areaName", areaName);
									mapcity.add(map);
									citylist.add(map);
								}
								
							}
						}
						// 发送消息通知UI线程数据加载完毕
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
		}
			
		//请求服务端提供的url地址，返回结果字符串
		private String connServerForResult(String requestUrl) {
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only a 200 response fills the result; other statuses and I/O errors return "".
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
	
	// 接收定位由的回调信息
	 public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes with no city or a blank city name are skipped without stopping the client.
			if (location != null && location.getCity() != null && location.getCity().trim().length() > 0) {
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());
				loc = sb.toString().trim();
				// Drops the last character of the city name, so "杭州市" becomes "杭州" and can equal
				// an areaName from the server list.
				loc=loc.substring(0, loc.length()-1);
				
				// The loop does not break, so if several entries share the name, the last one's
				// areaMark wins; each match stores it as CITYCODE and the name as LOCALNAME and
				// CITYNAME.
				for(int i=0;i<mapcity.size();i++){
					String cityname=mapcity.get(i).get("areaName");
					if(loc.equals(cityname)){
						BaseApplication.citymark=mapcity.get(i).get("areaMark");
						areaName=mapcity.get(i).get("areaName");
						if(settings!=null){
							settings.edit().putString(CITYCODE, BaseApplication.citymark).commit();
							settings.edit().putString(LOCALNAME, areaName).commit();
							settings.edit().putString(CITYNAME, areaName).commit();
						}
					}
				}
				
				// An empty LOCALNAME means no fix has ever matched, so the selector falls back to
				// 杭州 with an empty city code.
				if(settings.getString(LOCALNAME, "").equals("")){//如果本地存储信息为空、首次登录没有定位信息，就设置为默认杭州
					city_select.setText("杭州");
					BaseApplication.citymark="";
				}else{
					
					// Prompts only when the city just located is the saved located city, but the
					// active code now differs from the user's chosen CITYMA.
					if (loc.equals(settings.getString(LOCALNAME, "")) && !BaseApplication.citymark.equals(settings.getString(CITYMA, ""))) {//如果选择的城市不是定位的城市
						// Returning here skips stopListener, so the client keeps polling and may
						// prompt on a later fix once the network is up.
						if(!PhoneHelper.getNetActiveState(getActivity()))
							return;
						new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("定位到当前城市?").setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Fragment newContent = new PickActivityFragment(application,mActivity,context);
								if (newContent != null)
									switchFragment(newContent);
								// Accepting adopts the located city: its code from CITYCODE
								// becomes the chosen CITYMA and CITYNAME is copied into CITYNA.
								BaseApplication.citymark = settings.getString(CITYCODE, "");
								settings.edit().putString(CITYCODE, BaseApplication.citymark).commit();
								settings.edit().putString(CITYMA, BaseApplication.citymark).commit();
								city_select.setText(settings.getString(CITYNAME, ""));
								settings.edit().putString(CITYNA, settings.getString(CITYNAME, "")).commit();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// With no chosen name saved, the selector shows 杭州.
								if(settings.getString(CITYNA, "").equals(""))
									city_select.setText("杭州");
								else
									city_select.setText(settings.getString(CITYNA, ""));
								// Cancelling puts the city back to CITYMA and CITYNA, the user's own choice.
								BaseApplication.citymark = settings.getString(CITYMA, "");
								settings.edit().putString(CITYCODE, BaseApplication.citymark).commit();
								settings.edit().putString(CITYNAME, settings.getString(CITYNA, "")).commit();
								dialog.dismiss();
							}
						})
						.show();
					}
				}
				// The dialog is non-blocking, so this runs at once; until the user answers, the
				// selector shows CITYNAME, which already holds the located name.
				if(!settings.getString(CITYNAME,"").equals("")){
					city_select.setText(settings.getString(CITYNAME,""));
				}else{
					city_select.setText("杭州");
					BaseApplication.citymark="";
				}
				
				// After one usable fix the client is stopped, so the match and any prompt happen
				// once per client start.
				stopListener();
			}
			
		}

		/**
		 * POI results are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


}
