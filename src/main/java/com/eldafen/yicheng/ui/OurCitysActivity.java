/*
 * Shows a list of cities fetched from the server, with an A–Z letter bar for jumping through it,
 * and returns the chosen city's name and mark to the caller as the activity result. onCreate
 * starts a background CityListTask. Its JSON result fills citylist and posts message 1 to the
 * main-thread handler, which binds the adapter and builds the letter index that the letter bar
 * uses. At the same time a Baidu LocationClient reports the current city. MyLocationListener saves
 * that city in shared preferences, matches it against citylist, and lets a tap on the location
 * label return it. The letter overlay is added to the window once, and is hidden 1.5 s after the
 * last letter touch.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListAdapter;
import com.eldafen.yicheng.bean.CityUpdateListBean;
import com.eldafen.yicheng.common.MyLetterListView;
import com.eldafen.yicheng.db.DbOperate;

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
 * 城市列表页
 */

public class OurCitysActivity extends Activity {
    /**
     * Preference keys: LOCALNAME holds the located city name, CITY and CITYMARK hold that city and
     * its mark once it is found in citylist, and SETTING_INFOS is the preferences file name.
     */
    public static final String CITY = "CITY";
    public static final String CITYMARK = "CITYMARK";
    public static final String SETTING_INFOS = "PatrolerInfo";
    public static final String LOCALNAME = "LOCALNAME";

    /**
     * Rows built by CityListTask: hot cities come first with only areaMark and areaName, then
     * grouped cities that also carry their letter. Row positions here are the indexes used by
     * citys, citymark and sections.
     */
    private ArrayList<HashMap<String, String>> citylist = new ArrayList<HashMap<String, String>>();
    private TextView hot;
    private ListView city_list;
    private ListAdapter hotadapter;

    private MyLetterListView letterListView; // A-Z listview

    private Handler handler;
    private OverlayThread overlayThread; // 显示首字母对话框
    private HashMap<String, Integer> alphaIndexer; // 存放存在的汉语拼音首字母和与之对应的列表位置
    private HashMap<String, Integer> cityNames;

    /**
     * Indexed by list position; only the first row of each letter group gets a value, the rest
     * stay null.
     */
    private String[] sections;// 存放存在的汉语拼音首字母
    private TextView overlay; // 对话框首字母textview

    private String areaName;
    private String areaMark;

    private Context context;
    private String[] citys;
    private String[] citymark;
    private String local = null;// 当前城市以及存储当前的城市
    private TextView tvlcoal;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private SharedPreferences settings;
    private String letter;
   private String cityname;
    private HashMap<String, Integer> cityMark;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_citys);

        // Opened before location starts because MyLocationListener reads and writes these
        // preferences.
        settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
        // The handler must exist before initData starts the background fetch, since that thread
        // posts to it.
        createHandler();
        initData();
        // These maps are created after the fetch has started. This works because showList runs
        // through the main-thread handler, which cannot process message 1 until onCreate returns.
        alphaIndexer = new HashMap<String, Integer>();
        cityNames = new HashMap<String, Integer>();
        cityMark = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        initOverlay();
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数

        tvlcoal = (TextView) findViewById(R.id.local);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 百度坐标
        option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
        option.disableCache(false);// 不禁用缓存定位
        option.setPriority(2);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Asks for a fix right away instead of waiting for the first scheduled scan.
        mLocationClient.requestLocation();
    }

    @Override
    public void onDestroy() {
        stopListener();
        super.onDestroy();
    }

    /**
     * Setting the client to null makes repeat calls do nothing; a client that was never started is
     * left as it is.
     */
    public void stopListener() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop(); // 停止定位功能
            mLocationClient = null;
        }
    }

    private void initData() {
        city_list = (ListView) findViewById(R.id.city_list);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);

        // The method name becomes the whole query string of the request URL.
        CityListTask list = new CityListTask("getLoctionCity");
        list.execute();

        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        city_list.setOnItemClickListener(new CityListOnItemClick());

    }

    /**
     * The overlay is added straight to the window manager. It is not focusable or touchable, so
     * touches pass through to the list beneath it.
     */
    private void initOverlay() {
    	//字母显示 
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }
// 返回所选城市的名称和标识
    void returnResult(String areaName, String areaMark) {
        Intent intent = new Intent();
        intent.putExtra("areaName", areaName);
        intent.putExtra("areaMark", areaMark);
        setResult(RESULT_OK, intent);
        finish();
    }
// 点击城市列表项，返回所选城市
    class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // position indexes the parallel arrays that showList builds from citylist, so hot
            // cities and grouped cities are handled the same way.
            returnResult(citys[position], citymark[position]);

        }
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Only letters that start a group in the data have entries; any other letter is
            // ignored. For example, if the "B" rows start at position 12, the list scrolls to 12
            // and the overlay shows sections[12], which is "B".
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                city_list.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide first means fast letter changes keep the overlay
                // visible until 1.5 s after the last touch.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 follows a successful parse. Message 0, sent when errorCode is not 1,
                // falls through to default, so nothing is shown.
                switch (msg.what) {
                case 1:
                    showList();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }

        };
    }
    
    private void showList() {
    // 设置列表
        hotadapter = new ListAdapter(this, citylist);
        // The adapter is rebuilt over the full citylist each time this runs.
        city_list.setAdapter(hotadapter);
// 根据获得的cityList建立城市及首字母索引
        sections = new String[citylist.size()];
        citys = new String[citylist.size()];
        citymark = new String[citylist.size()];

        for (int i = 0; i < citylist.size(); i++) {
            String cityname = citylist.get(i).get("areaName");
            cityNames.put(cityname, i);
            citys[i] = cityname;

            String mark = citylist.get(i).get("areaMark");
            cityNames.put(mark, i);
            citymark[i] = mark;

			// Hot-city rows have no letter and get no section. A section starts wherever a row's
			// letter differs from the previous row's. For letters [null, null, A, A, B],
			// alphaIndexer gets A→2 and B→4, and sections[2]="A" and sections[4]="B".
			if (citylist.get(i).get("letter") != null) {
				String currentStr = citylist.get(i).get("letter");
                String previewStr = i > 0 ? citylist.get(i - 1).get("letter") : null;
                if (!currentStr.equals(previewStr)) {
                    String name = citylist.get(i).get("letter");
            alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.our_citys, menu);
        return true;
    }
    // 网络请求城市列表
    class CityListTask implements Runnable {
        private CityUpdateListBean cityinfos;

        private DbOperate dboperate;
        String url;

        public CityListTask(String method) {
            // The full URL is Server.HOST plus the service path, with the method name as the raw
            // query.
            url = Server.HOST + "/3H_Android_Service/android.action?" + method;
        }

        /**
         * A plain new thread does the network call and the parsing, off the main thread.
         */
        public void execute() {
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            String strResult = connServerForResult(url);
            parseJsonMulti(strResult);
            Log.i("---------------------", "----------------strResultcity-----------" + strResult);
        }

        /**
         * Appends to citylist: hot cities first, then each entry of every group's cityNameList,
         * tagged with that group's letter.
         */
        private void parseJsonMulti(String strResult) { // json解析
            try {

                // An empty string from a failed request makes this throw JSONException. It is
                // caught below, no message is sent, and the list stays empty.
                JSONObject jsonObject = new JSONObject(strResult);
                if (!((Integer) jsonObject.get("errorCode")==1)) {
                    Message msg = new Message();

                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {

                    JSONArray hotList = (JSONArray) jsonObject
                            .get("hotCityList");
                    if (hotList != null) {
                        for (int i = 0; i < hotList.length(); i++) {

                            JSONObject jsonObjc = (JSONObject) hotList.opt(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("areaMark", jsonObjc.getString("areaMark")
                                    .toString());
                            map.put("areaName", jsonObjc.getString("areaName")
                                    .toString());
                            citylist.add(map);
                        }
                    }

                    JSONArray arrayadList = (JSONArray) jsonObject.get("cityList");
                    if (arrayadList != null) {
                        for (int i = 0; i < arrayadList.length(); i++) {

                            final JSONObject jsonObj = (JSONObject) arrayadList
                                    .opt(i);

                            JSONArray jsonArray = jsonObj
                                    .getJSONArray("cityNameList");
                            int length = jsonArray.length();
                            for (int j = 0; j < length; j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("letter", jsonObj.getString("letter")
                                        .toString());
                                JSONObject item = jsonArray.getJSONObject(j);
                                map.put("areaMark", item.getString("areaMark")
                                        .toString());
                                map.put("areaName", item.getString("areaName")
                                        .toString());
                                citylist.add(map);
                            }
                        }
                    }

                    // Sent only after both arrays are parsed, so showList on the main thread sees
                    // the complete list.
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
         * Returns the response body on HTTP 200, and "" for any other status or an I/O error.
         */
        private String connServerForResult(String post_url) {
            HttpGet httpRequest = new HttpGet(post_url);
            String strResult = "";
            try {

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse httpResponse = httpClient.execute(httpRequest);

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
 //百度地图定位的方法
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with no city name, or a blank one, are ignored and leave the label unchanged.
            if (location == null || location.getCity() == null || location.getCity().trim().length() == 0)
                return;
            StringBuffer sb = new StringBuffer(128);
            sb.append(location.getCity());
            local = sb.toString().trim();
            // Drops the last character; for example "杭州市" becomes "杭州".
            local = local.substring(0, local.length() - 1);// 去掉末尾的“市”字
            settings.edit().putString(LOCALNAME, local).commit();
          
            
            // If citylist has not loaded yet, nothing matches on this fix. The periodic scan calls
            // this listener again, so a later fix can still match. On a match, the mark is also
            // stored in BaseApplication.citymark.
            for (int i = 0; i < citylist.size(); i++) {
				cityname = citylist.get(i).get("areaName");
               if(local.equals(cityname)){
            	     BaseApplication.citymark= citylist.get(i).get("areaMark");
            	     settings.edit().putString(CITYMARK,BaseApplication.citymark).putString(CITY, cityname).commit();
                   }
			}
            
            // 本地城市和定位城市进行比较，如果相等则在左上角显示定位城市名称除掉“市”
            if (local.equals(settings.getString(LOCALNAME, ""))) {
                tvlcoal.setText(settings.getString(LOCALNAME, ""));
            } else {
                tvlcoal.setText(local);
            }
            
            // A new click listener replaces the old one on each fix. Tapping returns the saved
            // city only when it equals the current located name, which happens once that name was
            // found in citylist.
            tvlcoal.setOnClickListener(new View.OnClickListener() {
                
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    // 设定点击左上角城市名称，直接进入主页，
                    if (local.equals(settings.getString(CITY, ""))) {
                        returnResult(settings.getString(CITY, ""),
                                settings.getString(CITYMARK, ""));
                    } else {
                        Toast.makeText(OurCitysActivity.this, "该城市暂时没有精品酒店", Toast.LENGTH_LONG).show();
                    }
                }

            });

        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }

    }
    
}
