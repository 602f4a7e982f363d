/*
 * Shows a food list and a hotel list fetched from a server for the saved city code, with two radio
 * buttons to switch between them. onCreateView reads the city code from preferences into
 * BaseApplication.citymark, creates the UI-thread handler, finds the views, wires the listeners
 * and then starts a food fetch; the worker threads need the handler, and setListener needs the
 * views from initView, so this order is required. Each fetch runs on its own thread and parses one
 * page. It posts a main-thread runnable that fills the shared list only while it is empty, then
 * sends message 8 or 9, and the handler shows that list if its tab is selected. Tapping a row
 * opens ActivityFindList with that row's id, url, coordinates and evaluation count.
 */
package com.eldafen.yicheng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.SlidingFindAdapter;
import com.eldafen.yicheng.bean.CateListBean;
import com.eldafen.yicheng.bean.HotelRecommendListBean;
import com.eldafen.yicheng.sliding.actionbar.IARActionBar;
import com.eldafen.yicheng.sliding.actionbar.OnBackClickListener;
import com.eldafen.yicheng.ui.search.ActivityFindList;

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

/**
 * The fragment is built through the three-argument constructor. onCreateView takes context,
 * application and mActivity from the hosting activity again, so an instance the system recreates
 * through the no-argument constructor has them too.
 */
@SuppressLint("ValidFragment")
public class FindActivityFragment extends Fragment implements
		OnBackClickListener {
	protected View mView;
	private Context context;
	private Activity mActivity;
	private IARActionBar action_bar;
	private ListView mDisshow;
	private SlidingFindAdapter mAdapter;
	private RadioButton rbhotel, recate;
	private LinearLayout nofood, nohotel;
	private LayoutInflater inflater;
	/**
	 * Both lists are changed only on the main thread, by the runnables the tasks post, so the
	 * handler and the click listener read them without locking.
	 */
	ArrayList<CateListBean> cateArrayList = new ArrayList<CateListBean>();
	ArrayList<HotelRecommendListBean> hotelArrayList = new ArrayList<HotelRecommendListBean>();

	/**
	 * "1" selects the food tab and "2" the hotel tab; the handler and the item click listener both
	 * branch on it. It starts as "1" to match the food fetch begun in onCreateView.
	 */
	private String type = "1";
	private Handler handler;
	private BaseApplication application;
	private SharedPreferences settings;
	/**
	 * Name of the private preferences file and the key under which the city code is read.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String CITYCODE = "CITYCODE";

	public FindActivityFragment(BaseApplication application, Activity activity, Context context) {
		this.application = application;
		this.mActivity = activity;
		this.context = context;
	}
	public FindActivityFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.mView = inflater.inflate(R.layout.sliding_findcenter, container, false);
		mActivity = getActivity();
		context = mActivity;
		application = (BaseApplication) mActivity.getApplication();
		settings = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// getString returns "" when the key is absent, so the check below fails and the fixed
		// cityMark "17,245" is used instead.
		BaseApplication.citymark = settings.getString(CITYCODE,"");
		createHandler();
		initView();
		setListener();
		if(BaseApplication.citymark!=null&&!BaseApplication.citymark.equals("")){
			CateListTask beerTask = new CateListTask("getFood",BaseApplication.citymark,"1"); 
			beerTask.execute();
		}else{
			CateListTask beerTask = new CateListTask("getFood","17,245","1"); 
			beerTask.execute();
		}
		
		return mView;
	}

	private void createHandler() {
		// This handler is created on the UI thread, so list and view updates from the worker
		// threads run here. Message 0, which means the server error code was not 1, falls to
		// default and changes nothing on screen. Messages 8 and 9 show their list only while its
		// tab is chosen; the other tab shows it when chosen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 8:
					if (type.equals("1"))
						showCateList();
					break;
				case 9:
					if (type.equals("2"))
						showHotelList();
					break;
				default:
					break;
				}
				// Each message is handled on the main thread, where the lists are filled, so a
				// shown list matches what the tasks have added so far.
				super.handleMessage(msg);
			}
		};

	};

	/**
	 * Can be called from any thread once onCreateView has assigned handler; before that handler is
	 * null and sendMessage throws.
	 */
	public void adapternotify() {
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}

	private void initView() {
		this.mDisshow = (ListView) mView.findViewById(R.id.disshow);
		nofood = (LinearLayout) mView.findViewById(R.id.nofood);
		nohotel = (LinearLayout) mView.findViewById(R.id.nohotel);
		mDisshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The size check skips taps on a position that the current list does not hold.
				// Food rows pass type "2" to ActivityFindList and hotel rows pass "1".
				if (type.equals("1")) {
					if (cateArrayList.size() > position) {
						Intent it = new Intent(mActivity,
								ActivityFindList.class);
						it.putExtra("id", cateArrayList.get(position).getId());
						it.putExtra("url", cateArrayList.get(position).getUrl());
						it.putExtra("lon", cateArrayList.get(position).getLon());
						it.putExtra("lat", cateArrayList.get(position).getLat());
						it.putExtra("evaluateCount",
								cateArrayList.get(position).getEvaluateCount());
						it.putExtra("type", "2");
						startActivity(it);
						System.gc();
					}
				} else if (type.equals("2")) {
					if (hotelArrayList.size() > position) {

						Intent it = new Intent(mActivity,
								ActivityFindList.class);
						it.putExtra("id", hotelArrayList.get(position).getId());
						it.putExtra("url", hotelArrayList.get(position).getUrl());
						it.putExtra("lon", hotelArrayList.get(position).getLon());
						it.putExtra("lat", hotelArrayList.get(position).getLat());
						it.putExtra("evaluateCount",
								hotelArrayList.get(position).getEvaluateCount());
						it.putExtra("type", "1");
						startActivity(it);
						System.gc();

					}

				}
			}

		});
		// These views are looked up here because setListener uses them right after.
		action_bar = (IARActionBar) mView.findViewById(R.id.action_bar);
		rbhotel = (RadioButton) mView.findViewById(R.id.rb_slidingcontent_hotel);
		recate = (RadioButton) mView.findViewById(R.id.rb_slidingcontent_cate);
	}

	protected void setListener() {
		action_bar.setOnBackClickListener(this);
		action_bar.setTitle("发现");
		// In a radio group the button being cleared also fires with isChecked false, and that call
		// is ignored. A list that is already loaded is shown at once; an empty one, never fetched
		// or left empty by a failed request, starts a new fetch.
		recate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("--------------------------",
						"---------------showlist--------cate1---------" + isChecked);
				if (isChecked) {
					type = "1";
					if(cateArrayList.size()>0){
						showCateList();
					}else{
						if(BaseApplication.citymark!=null&&!BaseApplication.citymark.equals("")){
							CateListTask beerTask = new CateListTask("getFood",BaseApplication.citymark,"1"); 
							beerTask.execute();
						}else{
							CateListTask beerTask = new CateListTask("getFood","17,245","1"); 
							beerTask.execute();
						}
						
					}
				}
			}

		});
		// Hotels are fetched only the first time this tab is chosen, or again while the hotel list
		// is still empty.
		rbhotel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Log.i("--------------------------",
						"---------------showlist--------hotel1---------" + isChecked);
				if (isChecked) {
					type = "2";
					if(hotelArrayList.size()>0){
						showHotelList();
					}else{
						if(BaseApplication.citymark!=null&&!BaseApplication.citymark.equals("")){
							HotelRecommendListTask beerTask = new HotelRecommendListTask("getWineshop",BaseApplication.citymark,"1"); 
							beerTask.execute();
						}else{
							HotelRecommendListTask beerTask = new HotelRecommendListTask("getWineshop","17,245","1"); 
							beerTask.execute();
						}
					}
					
				}
			}
		});
	}

	/**
	 * A new adapter is built over the shared list on each call. An empty list hides the ListView
	 * and shows the nofood placeholder.
	 */
	public void showCateList() {
		Log.i("--------------------------",
				"---------------showlist--------cate---------");
		if (cateArrayList.size() == 0) {
			nohotel.setVisibility(View.GONE);
			nofood.setVisibility(View.VISIBLE);
			mDisshow.setVisibility(View.GONE);
		} else {
			mDisshow.setVisibility(View.VISIBLE);
			nofood.setVisibility(View.GONE);
			nohotel.setVisibility(View.GONE);
			mAdapter = new SlidingFindAdapter(this, application,
					cateArrayList, mDisshow);
			mDisshow.setAdapter(mAdapter);
		}
	}

	public void showHotelList() {
		Log.i("--------------------------",
				"---------------showlist--------hotel---------");
		if (hotelArrayList.size() == 0) {
			nofood.setVisibility(View.GONE);
			nohotel.setVisibility(View.VISIBLE);
			mDisshow.setVisibility(View.GONE);
		} else {
			mDisshow.setVisibility(View.VISIBLE);
			nohotel.setVisibility(View.GONE);
			nofood.setVisibility(View.GONE);
			// Same as the food list, but the adapter gets the hotel list and the extra argument
			// "1".
			mAdapter = new SlidingFindAdapter(this, application,
					hotelArrayList, mDisshow, "1");
			mDisshow.setAdapter(mAdapter);
		}
	}

	@Override
	public void onBackClick() {
		showSlidingMenu();
	}

	/**
	 * The host activity must be a MainActivity, or the cast throws ClassCastException.
	 */
	protected void showSlidingMenu() {
		((MainActivity) mActivity).showMenu();
	}
	/**
	 * Each execute() starts a new thread that fetches the first page and puts it in cateArrayList
	 * unless an earlier request already filled it. It then posts message 8 to show the list, also
	 * when the request failed.
	 */
	class CateListTask implements Runnable
	{
		
		 String url;
		 public CateListTask(String method,String cityMark,String pageNum)
		 {
			 // The method name goes right after "?" with no key, and nothing is URL-encoded. For
			 // example, ("getFood","17,245","1") gives Server.HOST +
			 // "/3H_Android_Service/android.action?getFood&cityMark=17,245&pageNum=1".
			 url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cityMark=" +cityMark+"&pageNum="+pageNum;
		 }
		
		 public void execute()
		 {
			 // Nothing cancels or joins the thread, so tab toggles can run several requests at
			 // once; the isEmpty check below keeps only the first page that arrives.
			 Thread thread = new Thread(this);
			 thread.start();
		 }
		 @Override
		 public void run()
		 {
			 // connServerForResult returns "" on a non-200 status or an I/O error. new
			 // JSONObject("") then throws JSONException, and the catch sends message 8, so the
			 // nofood placeholder appears if the list is still empty.
			 String strResult = connServerForResult(url); 
			 parseJsonMulti(strResult); 
		 }
		 private void parseJsonMulti(String strResult)
		 { 
			 try 
			 { 
				 JSONObject jsonObject = new JSONObject(strResult);
				 // get throws JSONException when errorCode is absent. A value that is not an
				 // Integer raises ClassCastException, which the catch below does not handle.
				 int errorCode = (Integer)jsonObject.get("errorCode");
			    // On an error code other than 1 the list stays empty, so choosing the food tab
			    // again starts a new fetch.
			    if(errorCode!=1){
			    	Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
			    }else{
			    	// The page goes into the list only while it is empty, so a second request for
			    	// it, started by toggling the tabs, adds nothing.
			    	JSONArray arrayadList = (JSONArray)jsonObject.get("foodList"); 
			    	final ArrayList<CateListBean> page = new ArrayList<CateListBean>();
			    	if(arrayadList!=null){
			    		for (int i=0; i<arrayadList.length(); i++) 
						{ 
				    		CateListBean cateinfo = new CateListBean(); 
				    		JSONObject jsonObj = (JSONObject)arrayadList.opt(i); 
				    		// getString throws JSONException for a missing key instead of
				    		// returning null. A missing field ends the whole parse, and the items
				    		// read before it are dropped.
				    		if(jsonObj.getString("id") != null){
									String id = jsonObj.getString("id").toString();
									cateinfo.setId(id);
								}
				    		if(jsonObj.getString("name") != null){
									String name = jsonObj.getString("name").toString();
									cateinfo.setName(name);
								}
				    		if(jsonObj.getString("imgUrl") != null){
				    			String hotelimgUrl = jsonObj.getString("imgUrl");
				    			cateinfo.setImgUrl(hotelimgUrl);
				    			Log.i("----------------","----------hotelimgUrl----------"+hotelimgUrl);
						   }
					    	if(jsonObj.getString("address") != null){
								String address = jsonObj.getString("address");
								cateinfo.setAddress(address);
					    	}
					    	if(jsonObj.getString("lon") != null){
								String lon = jsonObj.getString("lon");
								cateinfo.setLon(lon);
					    	}
					    	if(jsonObj.getString("lat") != null){
								String lat = jsonObj.getString("lat");
								cateinfo.setLat(lat);
					    	}
					    	if(jsonObj.getString("url") != null){
								String url = jsonObj.getString("url");
								cateinfo.setUrl(url);
					    	}
					    	if(jsonObj.getString("evaluateCount") != null){
								String evaluateCount = jsonObj.getString("evaluateCount");
								cateinfo.setEvaluateCount(evaluateCount);
					    	}
					    	page.add(cateinfo); 
						} 
			    	}  
				   // This runnable and the message sent below both go to the main looper's queue,
				   // and the runnable is queued first. The list is therefore filled before message
				   // 8 calls showCateList.
				   new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (cateArrayList.isEmpty())
							cateArrayList.addAll(page);
					}
				   });
				   // Sent even when the page has no items, so showCateList then shows the nofood
				   // placeholder.
				   Message msg = new Message();
				   msg.what = 8;
				   handler.sendMessage(msg);   
			    }  
			 } catch (JSONException e) { 
				 System.out.println("Jsons parse error !"); 
				 e.printStackTrace(); 
				 handler.sendEmptyMessage(8);
			 } 
		} 
		private String connServerForResult(String url) 
		{ 
			 HttpGet httpRequest = new HttpGet(url); 
			 String strResult = ""; 
			 try 
			 { 
				 // A new client is created for each request. Its ClientProtocolException and
				 // IOException are only printed, so the caller sees "".
				 HttpClient httpClient = new DefaultHttpClient(); 
				 HttpResponse httpResponse = httpClient.execute(httpRequest); 
				 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				 { 
					 strResult = EntityUtils.toString(httpResponse.getEntity());   
				 } 
			 } 
			 catch (ClientProtocolException e)
			 { 
				 e.printStackTrace(); 
		   } 
		   catch (IOException e) 
		   { 
			 e.printStackTrace();
		   }  
		   return strResult; 
	  } 
	}
		/**
		 * Mirrors CateListTask with method getWineshop, array wineshopList and a price field in
		 * place of address. It stores name through setWineshopName, fills hotelArrayList and
		 * reports with message 9.
		 */
		class HotelRecommendListTask implements Runnable
		{
			
			 String url;
			 public HotelRecommendListTask(String method,String cityMark,String pageNum)
			 {
				 url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cityMark=" +cityMark+"&pageNum="+pageNum;
			 }
			
			 public void execute()
			 {
				 Thread thread = new Thread(this);
				 thread.start();
			 }
			 @Override
			 public void run()
			 {
				 String strResult = connServerForResult(url); 
				 parseJsonMulti(strResult); 
			 }
			 private void parseJsonMulti(String strResult)
			 { 
				 try 
				 { 
					 JSONObject jsonObject = new JSONObject(strResult);
					 int errorCode = (Integer)jsonObject.get("errorCode");
				    // Message 0 leaves the screen unchanged, and hotelArrayList stays empty, so
				    // choosing the hotel tab again refetches.
				    if(errorCode!=1){
				    	Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
				    }else{
				    	JSONArray arrayadList = (JSONArray)jsonObject.get("wineshopList"); 
				    	final ArrayList<HotelRecommendListBean> page = new ArrayList<HotelRecommendListBean>();
				    	if(arrayadList!=null){
				    		for (int i=0; i<arrayadList.length(); i++) 
							{
					    		HotelRecommendListBean hotelinfo = new HotelRecommendListBean(); 
					    		JSONObject jsonObj = (JSONObject)arrayadList.opt(i); 
					    		// getString throws JSONException for any missing key. The parse
					    		// stops and the whole page is dropped, but message 9 is still sent
					    		// from the catch.
					    		if(jsonObj.getString("id") != null){
										String id = jsonObj.getString("id").toString();
										hotelinfo.setId(id);
								}
					    		if(jsonObj.getString("name") != null){
										String name = jsonObj.getString("name").toString();
										hotelinfo.setWineshopName(name);
								}
					    		if(jsonObj.getString("imgUrl") != null){
					    			String hotelimgUrl = jsonObj.getString("imgUrl");
					    			hotelinfo.setImgUrl(hotelimgUrl);
							   	}
						    	if(jsonObj.getString("price") != null){
									String price = jsonObj.getString("price");
									hotelinfo.setPrice(price);
						    	}
						    	if(jsonObj.getString("lon") != null){
									String lon = jsonObj.getString("lon");
									hotelinfo.setLon(lon);
						    	}
						    	if(jsonObj.getString("lat") != null){
									String lat = jsonObj.getString("lat");
									hotelinfo.setLat(lat);
						    	}
						    	if(jsonObj.getString("url") != null){
									String url = jsonObj.getString("url");
									hotelinfo.setUrl(url);
						    	}
						    	if(jsonObj.getString("evaluateCount") != null){
									String evaluateCount = jsonObj.getString("evaluateCount");
									hotelinfo.setEvaluateCount(evaluateCount);
						    	}
						    	page.add(hotelinfo); 
							} 
				    	}  
					   // Queued on the main looper ahead of message 9, so showHotelList sees the
					   // filled list. A page that arrives after another request has already filled
					   // the list is discarded.
					   new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (hotelArrayList.isEmpty())
								hotelArrayList.addAll(page);
						}
					   });
					   Message msg = new Message();
					   msg.what = 9;
					   handler.sendMessage(msg);   
				    }  
				 } catch (JSONException e) { 
					 System.out.println("Jsons parse error !"); 
					 e.printStackTrace(); 
					 // Covers an empty or malformed response as well. The hotel tab then shows the
					 // nohotel placeholder if it is selected and nothing was loaded.
					 handler.sendEmptyMessage(9);
				 } 
			} 
			private String connServerForResult(String url) 
			{ 
				 HttpGet httpRequest = new HttpGet(url); 
				 String strResult = ""; 
				 try 
				 { 
					 HttpClient httpClient = new DefaultHttpClient(); 
					 HttpResponse httpResponse = httpClient.execute(httpRequest); 
					 // Any status other than 200 leaves strResult as "", which the parse treats as
					 // a failed request.
					 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					 { 
						 strResult = EntityUtils.toString(httpResponse.getEntity());   
					 } 
				 } 
				 catch (ClientProtocolException e)
				 { 
					 e.printStackTrace(); 
			   } 
			   catch (IOException e) 
			   { 
				 e.printStackTrace();
			   }  
			   return strResult; 
		  } 
		}

}
