/*
 * Shows the signed-in user's hotel orders in a pull-to-refresh list whose rows slide open to
 * reveal a delete control, and opens a detail screen when a row is tapped. Login state is read
 * from shared preferences: without it the login panel is shown and the login screen is started;
 * with it the first page is fetched once. MyBookingListTask fetches a page on a background thread,
 * parses it into mybookingArrayList, and reports back through handler: code 8 builds the rows and
 * a new adapter for a first page, and code 5 refreshes the adapter after later pages are appended.
 * mMessageItems backs the adapter and is changed on the main thread only, through handler
 * messages, posted runnables and lifecycle or listener callbacks.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.MyBookingBean;
import com.eldafen.yicheng.common.SyncImageLoader1;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.sliding.actionbar.IARActionBar;
import com.eldafen.yicheng.sliding.actionbar.OnBackClickListener;
import com.eldafen.yicheng.ui.booking.MyBookingDetailActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.view.ListViewCompat;
import com.eldafen.yicheng.view.SlideView;
import com.eldafen.yicheng.view.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
public class MyBookingFragment extends Fragment implements OnBackClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener, XListView.IXListViewListener {

	private IARActionBar  action_bar;
	private Context context;
	protected View mView;
	private Activity mActivity;
	private ListViewCompat mDisshow;
	private SlideAdapter adapter;
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Holds only the most recently fetched page, because parseJsonMulti replaces it with a fresh
	 * list before parsing; onLoadMore treats an empty list as the end of the data.
	 */
	ArrayList<MyBookingBean> mybookingArrayList=new ArrayList<MyBookingBean>();
	
	private Button login_btn; //登录按钮
	private RelativeLayout re_login;
	/**
	 * Read from preferences on each create and resume; islogin equal to "1" means logged in, and
	 * lecode is sent as the cellPhone query value when fetching orders.
	 */
	private String islogin="",user="",lecode="";//是否登录
	public String url="";
	
	/**
	 * Preference file and keys holding the login state; the file is opened in mode 0, which is
	 * Context.MODE_PRIVATE.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	public static final String LECODE = "LECODE";
	private SharedPreferences settings;
	/**
	 * Main-thread handler for result codes (5 refreshes the adapter, 8 builds the list); mHandler
	 * below only runs the delayed pull-refresh and load-more work.
	 */
	private Handler handler;
	private BaseApplication application;
	private Handler mHandler;
	private TextView nobooking;
        
	/**
	 * Rows shown by the adapter; pages accumulate here until a pull-refresh clears it.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MyBookingFragment.MessageItem>(); //定义集合
	
	/**
	 * Guards the first-page fetch so it happens once, whether it starts in onCreateView or in
	 * onResume after a login.
	 */
	private boolean first=true;
	/**
	 * Next page number for onLoadMore; reset to 1 by onRefresh.
	 */
	private int num=1;//定义加载页数
	private static final String TAG = "MainActivity";
	/**
	 * A no-argument constructor lets the framework recreate the fragment.
	 */
	public MyBookingFragment() {
		super();
	}
	/**
	 * These values are replaced in onCreateView from getActivity(), so the fragment still works
	 * when built with the no-argument constructor.
	 */
	public MyBookingFragment(BaseApplication application, Activity mActivity, Context context) {
		super();
		this.application = application;
		this.mActivity = mActivity;
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.sliding_mybookingcenter, container, false);
		mActivity = getActivity();
		context = mActivity;
		application = (BaseApplication) mActivity.getApplication();
		// The handler must exist before any task can finish, and the views must be found before
		// the login branch below touches re_login.
		createHandler();
		initView();
		setListener();
		//获取登录
		 settings = context.getSharedPreferences (SETTING_INFOS, 0); 
		 islogin=settings.getString(ISLOGIN, "");
		 user=settings.getString(USER, "");
		 lecode=settings.getString(LECODE, "");
		 // Any value other than "1", including the empty default, counts as logged out: the login
		 // panel is shown and the login screen opened with type "1".
		 if(islogin!=null&&(!islogin.equals("1"))){
				re_login.setVisibility(View.VISIBLE);
				Intent it = new Intent(mActivity,PersonLoginActivity.class);
				it.putExtra("type","1");
				startActivity(it);
			}else{
				if(first){
					first=false;
					if(!lecode.equals("")&&lecode!=null){
						//显示酒店列表 
						MyBookingListTask beerTask=new MyBookingListTask("getMyOrders",lecode,"1");
						beerTask.execute();
					}
				}
			} 
		return mView;
	}
	@Override
	public void onResume() {
		super.onResume();
		//获取登录
		 settings = context.getSharedPreferences (SETTING_INFOS, 0); 
		 islogin=settings.getString(ISLOGIN, "");
		 user=settings.getString(USER, "");
		 lecode=settings.getString(LECODE, "");
		 // Runs again after returning from the login screen; if the user is now logged in and
		 // nothing was fetched yet, the login panel is hidden and page 1 is loaded.
		 if(islogin!=null&&islogin.equals("1")){
			if(first){
				first=false;
				if(!lecode.equals("")&&lecode!=null){
					re_login.setVisibility(View.GONE);
					//显示酒店列表 
					MyBookingListTask beerTask=new MyBookingListTask("getMyOrders",lecode,"1");
					beerTask.execute();
				}
			}
		} 
	} 
	@SuppressLint("HandlerLeak")
	private void createHandler() {
        // Created on the main thread from onCreateView, so these cases run on the UI thread; code
        // 0, sent when the server reports an error, falls to the default case and changes nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
               
            	case 5:
            		if (adapter != null) {
            			adapter.notifyDataSetChanged();
            		}
            		break;
            	case 8:
            		showCateList();
            		break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }
	
	/**
	 * Sends code 5 instead of notifying directly, so callers on any thread get the refresh on the
	 * main thread.
	 */
	public void adapternotify(){
		  Message msg = new Message();
          msg.what = 5;
          handler.sendMessage(msg);
	}
	private void initView() {
		mDisshow = (ListViewCompat) mView.findViewById(R.id.disshow); 
		mDisshow.setOnItemClickListener(this);
		// Enables the pull-up load; onRefresh and onLoadMore below are the listener callbacks.
		mDisshow.setPullLoadEnable(true);
		mDisshow.setXListViewListener(this);
		mHandler = new Handler();
		re_login = (RelativeLayout) mView.findViewById(R.id.re_login);
		login_btn=(Button) mView.findViewById(R.id.login_btn);
		action_bar=(IARActionBar) mView.findViewById(R.id.action_bar);
		nobooking=(TextView) mView.findViewById(R.id.nobooking);
	}

	protected void setListener() {
		
		action_bar.setOnBackClickListener(this);
		action_bar.setTitle("我的订单");
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mActivity,PersonLoginActivity.class);
				it.putExtra("type","1");
				startActivity(it);
			}
		});
		
	}
	
	/**
	 * Appends a row for each bean of the latest page rather than replacing the rows, and attaches
	 * a new adapter each time; an empty page hides the list and shows the no-orders text instead.
	 */
	public void showCateList(){
		if(mybookingArrayList.size()!=0){
			//通知改变
			mDisshow.setVisibility(View.VISIBLE);
			nobooking.setVisibility(View.GONE);
			for(int i=0;i<mybookingArrayList.size();i++){
				MessageItem message=new MessageItem();
				message.imgUrl=mybookingArrayList.get(i).getImgUrl(); 
				message.wineshopName=mybookingArrayList.get(i).getWineshopName();
				message.type=mybookingArrayList.get(i).getType();
				message.status=mybookingArrayList.get(i).getStatus();
				message.statusName=mybookingArrayList.get(i).getStatusName();
				message.targetDate=mybookingArrayList.get(i).getTargetDate();
				message.id=mybookingArrayList.get(i).getId();
				message.order=mybookingArrayList.get(i);
				mMessageItems.add(message);
			} 
			adapter = new SlideAdapter(mMessageItems);
			 mDisshow.setAdapter(adapter);
		}else{
			mDisshow.setVisibility(View.GONE); 
			nobooking.setVisibility(View.VISIBLE);
		} 
	}

	@Override
	public void onBackClick() {
		showSlidingMenu();
	}
	
	protected void showSlidingMenu() {
		((MainActivity) mActivity).showMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(mActivity, MyBookingDetailActivity.class);
		// The clicked list position is one ahead of the row index, so position 1 opens
		// mMessageItems.get(0); the bean kept in the row supplies every extra for the detail
		// screen.
		MyBookingBean order = mMessageItems.get(position-1).order;
		it.putExtra("id", order.getId());
		it.putExtra("imgurl", order.getImgUrl());
		it.putExtra("lon", order.getLon());
		it.putExtra("lat", order.getLat());
		it.putExtra("hotelname", order.getWineshopName());
		it.putExtra("targetdate", order.getTargetDate());
		it.putExtra("lengthstay", order.getLengthStay());
		it.putExtra("type", order.getType());
		it.putExtra("price", order.getPrice());
		it.putExtra("address", order.getAddress());
		it.putExtra("telephone", order.getTelephone());
		it.putExtra("name", order.getName());
		it.putExtra("cellphone", order.getCellphone());
		it.putExtra("totalPrice", order.getTotalPrice());
		it.putExtra("verificationCode", order.getVerificationCode());
		it.putExtra("presetTime", order.getPresetTime());
		it.putExtra("status", order.getStatus());
		it.putExtra("statusname", order.getStatusName());
		startActivity(it); 
		System.gc();
	}

	 @Override
	    public void onSlide(View view, int status) {
	        // Keeps at most one row slid open: when another row slides, the previously open one is
	        // shrunk first.
	        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
	            mLastSlideViewWithStatusOn.shrink();
	        }
	         
	        // remember the item that is slid open
	        if (status == SlideView.SLIDE_STATUS_ON) {
	            mLastSlideViewWithStatusOn = (SlideView) view;
	        }
	    }

	 /**
	  * Row model for the adapter; the display fields are copied from the bean, order keeps the
	  * whole bean for the detail screen, and slideView is set when getView builds the row.
	  */
	 public class MessageItem {
			public String imgUrl;
			public String wineshopName; // 酒店名称
			public String type; // 房型
			public String status; // 订单状态
			public String statusName; // 订单状态名称
			public String targetDate;// 入住日期
			public String id;// 订单id 查看订单详情用
			public SlideView slideView;
			public String awiId;
			public String lon;
			public String lat;
			public String price;
			public String address;
			public String telephone;
			public String presetTime;
			public String patternOfPayment;
			public String lengthStay;
			public String verificationCode;
			public MyBookingBean order;
		}
	 /**
	  * Finds the row's views through the SlideView that wraps the inflated item layout; getView
	  * makes a new holder per call and does not store it as a tag.
	  */
	 private static class ViewHolder {
	        public SmartImageView icon;
	        public TextView style_hotelname;
	        public TextView style_roomname;
	        public TextView check_time;
	        public TextView booking_style;
	        public ViewGroup deleteHolder;
	        public TextView already;
	        ViewHolder(View view) {
	            icon = (SmartImageView) view.findViewById(R.id.ItemImage);
	            style_hotelname = (TextView) view.findViewById(R.id.style_hotelname);
	            style_roomname = (TextView) view.findViewById(R.id.roomname);
	            check_time = (TextView) view.findViewById(R.id.check_time);
	            booking_style = (TextView) view.findViewById(R.id.booking_style);
	            deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
	            already = (TextView) view.findViewById(R.id.already);
	        }
	    }
	 /**
	  * Reads the fragment's mMessageItems field directly, so rows appended or removed there appear
	  * after notifyDataSetChanged.
	  */
	 private class SlideAdapter extends BaseAdapter {
		    	/**
		    	 * Page counter for the load-more row, kept apart from the fragment's num used by
		    	 * onLoadMore.
		    	 */
		    	private int num=1;
		    	private SyncImageLoader1 syncImageLoader = new SyncImageLoader1();
		    	private LayoutInflater mInflater;
		
				public SlideAdapter(List<MessageItem> mMessageItems) {
					mInflater = LayoutInflater.from(context);
				}
				@Override
				public int getCount() {
					// A full multiple of ten rows adds one extra row for loading more: 10 rows
					// give 11, 7 rows give 7, and an empty list gives 0.
					if (mMessageItems.size()==0) {
			            return 0;
			        } else {
			            if (mMessageItems.size() % 10 == 0) {
			                return mMessageItems.size() + 1;
			            } else {
			                return mMessageItems.size();
			            }
			        }
				}
				@Override
				public MessageItem getItem(int position) {
					return mMessageItems.get(position);
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View slideView;
			        // This index exists only when getCount added the extra row, so it shows the
			        // load-more layout instead of an order.
			        if (position ==  mMessageItems.size()) {
			            slideView = mInflater.inflate(R.layout.item_loadmore_view, null);
			            RelativeLayout item_loadmore_progressBar_relativeLayout = (RelativeLayout) slideView.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
			            TextView item_loadmore_textView = (TextView) slideView.findViewById(R.id.item_loadmore_textView);
			            item_loadmore_textView.setVisibility(View.GONE);
			            item_loadmore_textView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Requests the next page with type "2" only while the row count is
								// a multiple of ten, so the rows are appended when code 5 arrives.
								if (mMessageItems.size() % 10 == 0) {
									num++;
									MyBookingListTask beerTask=new MyBookingListTask("getMyOrders","2",lecode,user,String.valueOf(num));
									beerTask.execute();
								}
							}
						});
			        } else {
			        	// Inflates a new row on every call instead of reusing convertView, and
			        	// shrink() below makes each rebuilt row start closed.
			        	View itemView = mInflater.inflate(R.layout.mybooking_listview_item, null);
			            slideView = new SlideView(context);
			            ((SlideView) slideView).setContentView(itemView);
			            ViewHolder holder = new ViewHolder(slideView);
			            ((SlideView) slideView).setOnSlideListener(MyBookingFragment.this);
			            slideView.setTag(position);
			       
				 		MessageItem item = mMessageItems.get(position); 
				 	    item.slideView = (SlideView) slideView;
				        item.slideView.shrink();
				        
				        if (item.imgUrl != null&&!item.imgUrl.equals("")) {
				        	holder.icon.setImageUrl(item.imgUrl);
						} 
				        // Names shorter than ten characters are shown whole; longer ones are cut
				        // to nine characters plus "...", so a 12-character name shows its first 9.
				        if (item.wineshopName != null&&item.wineshopName.length()<10){
				        	holder.style_hotelname.setText(item.wineshopName);
				        }else {
				        	holder.style_hotelname.setText(item.wineshopName.substring(0, 9) + "...");
				        }
		        	    holder.booking_style.setText(item.statusName);
		        	    //订单状态
		        	    if (item.status!=null) {
		        	    	if (item.status.equals("1")) {//待确认
		        	    		holder.already.setText("等待酒店确认");
		        	    		holder.check_time.setText("酒店将在10分钟内处理该订单");
							}else if (item.status.equals("2")) {//预约失败
								holder.already.setVisibility(View.GONE);
								holder.check_time.setText("该房型已无剩余房间");
							}else if (item.status.equals("3")) {//待支付
								holder.already.setVisibility(View.GONE);
								holder.check_time.setText("请在30分钟之内支付，逾期失效");
							}else if (item.status.equals("4")) {//未入住
								holder.check_time.setText(item.targetDate+"入住");
								holder.already.setText("未入住");
							}else if (item.status.equals("5")) {//已入住
								holder.check_time.setText(item.targetDate+"入住");
								holder.already.setText("已入住");
							}else if (item.status.equals("6")) {//订单已失效
								holder.check_time.setText("您未在30分钟之内处理该订单，已失效");
								holder.already.setVisibility(View.GONE);
							}else if (item.status.equals("7")) {//已退款成功
								holder.check_time.setText("已退款成功");
								holder.already.setVisibility(View.GONE);
							}
						}
		        	    holder.style_roomname.setText(item.type);
		        	    // The delete area reports to the fragment's onClick, which finds the row
		        	    // from mDisshow.Lposition rather than from this row's tag.
		        	    holder.deleteHolder.setOnClickListener(MyBookingFragment.this);
			        } 
			        return slideView;
				}
			}
	 

	@Override
	public void onClick(View v) {
		// Deletes the order behind the delete area that was clicked; other views reaching this
		// listener are ignored.
		if (v.getId() == R.id.holder) {
			//删除订单
			Log.e(TAG, "onClick v=" + v + " mDisshow.Lposition=" + mDisshow.Lposition);
			// Uses the same one-position offset as onItemClick to turn the list position into a
			// row index.
			final MessageItem item = mMessageItems.get(mDisshow.Lposition-1);
			// Stored in a field so the background thread below reads the built URL; the user value
			// is sent as cellPhone and the row's id as id.
			url=Server.HOST + "/3H_Android_Service/android.action?"+"getDeleteOrders"+"&cellPhone="+user+"&id="+item.id+"";
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The network call runs off the main thread, and the row is removed only
						// when the server answers "1".
						String flag=Server.getChangePassword(url,application);
						if (flag.equals("1")) {//删除成功
							// The removal is posted before message 5 is sent, and both go to the
							// main looper's queue in order, so the row is gone before the adapter
							// is notified.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									mMessageItems.remove(item);
								}
							});
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// A failed call is only printed, leaving the row in place.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		// Delayed by one second on mHandler, so the body runs on the main thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//通知改变
				mMessageItems.clear();
				num=1;
				MyBookingListTask beerTask=new MyBookingListTask("getMyOrders",lecode,"1");
				beerTask.execute();
				// The fetch finishes later, so the list shows empty until message 8, and the
				// refresh indicator stops without waiting for it.
				mDisshow.setAdapter(adapter);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				onLoad();   
				mDisshow.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// An empty latest page is taken as the end of the data and only shows a toast.
				if (mybookingArrayList.size()==0) {
					Toast.makeText(context, "没有更多数据了", Toast.LENGTH_LONG).show();
					mDisshow.stopLoadMore(); 
				}else {
					// Fetches the next page with type "2"; its rows are appended on the main
					// thread and shown when message 5 arrives.
					num++;
					MyBookingListTask beerTask=new MyBookingListTask("getMyOrders","2",lecode,user,String.valueOf(num));
					beerTask.execute();
					mDisshow.setAdapter(adapter);
					mDisshow.requestLayout();
					adapter.notifyDataSetChanged();
					onLoad(); 
					mDisshow.stopLoadMore(); 
				}
			}
		}, 1000);
	}
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// "hh" is the 12-hour field, so 14:05 is shown as 02:05 with no AM or PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
        String    date = sDateFormat.format(new    Date());  
        mDisshow.setRefreshTime(date);
	}
	/**
	 * Fetches one page of orders on its own thread; type decides the report: "1" sends message 8
	 * so showCateList builds the rows, and "2" appends the page's rows and sends message 5.
	 */
	class MyBookingListTask implements Runnable{
		String url;
		String type="1";
	  	public  MyBookingListTask(String method,String leCode,String pageNum){
	  		this.url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cellPhone="+leCode+"&pageNum="+pageNum+"";
	  		}
	  	/**
	  	 * Builds the same URL as the three-argument form, but sets type, usually to "2", so the
	  	 * page is appended to the existing rows.
	  	 */
	  	public  MyBookingListTask(String method,String type,String leCode,String cellPhone,String pageNum){
	  		this.type=type;
	  		this.url = Server.HOST + "/3H_Android_Service/android.action?"+method+"&cellPhone="+leCode+"&pageNum="+pageNum+"";
	  		}
	  	/**
	  	 * Starts a new thread on each call, so tasks started close together can run at the same
	  	 * time.
	  	 */
	  	public void execute() {
			Thread thread = new Thread(this);
			thread.start();
	  		}
	  	@Override
	  	public void run(){
	  		String strResult = this.connServerForResult(url);
	  		this.parseJsonMulti(strResult);
	  		}
	  	private void parseJsonMulti(String strResult){
	  		try {
	  			// Resetting before the parse means a failed parse still leaves the page empty,
	  			// which onLoadMore then treats as having no more data.
	  			if(mybookingArrayList!=null){
	  				mybookingArrayList=new ArrayList<MyBookingBean>();
	  			}
	  			JSONObject jsonObject=new JSONObject(strResult); 
				// An errorCode of 1 means success; any other value sends code 0, which the handler
				// ignores.
				int errorCode = ((Integer) jsonObject.get("errorCode")).intValue(); 
				if (errorCode != 1) {
					
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}else {
					  JSONArray  jsonObjs =(JSONArray)jsonObject.get("ordersList"); 
					  // Collects rows off the main thread so they can be added to mMessageItems in
					  // one posted step.
					  final List<MessageItem> page = new ArrayList<MessageItem>();
					  if (jsonObjs!=null) {
						   for(int i = 0; i < jsonObjs.length();i++){
								   MyBookingBean mybookinfo=new MyBookingBean();
							    	JSONObject jsonObj =(JSONObject) jsonObjs.opt(i);
										// getString throws JSONException when a key is missing,
										// which ends parsing of the whole page in the catch below
										// with no message sent.
										if(jsonObj.getString("id")!=null){
											String id=jsonObj.getString("id").toString();
											mybookinfo.setId(id);
										}
										if(jsonObj.getString("awiId")!=null){
											String awiId=jsonObj.getString("awiId").toString();
											mybookinfo.setAwiId(awiId);
										}
										if(jsonObj.getString("wineshopName")!=null){
											String wineshopName=jsonObj.getString("wineshopName").toString();
											mybookinfo.setWineshopName(wineshopName);
										}
										if(jsonObj.getString("type")!=null){
											String type=jsonObj.getString("type").toString();
											mybookinfo.setType(type);
										}
										if(jsonObj.getString("imgUrl")!=null){
											String hotelimgUrl=jsonObj.getString("imgUrl");
											mybookinfo.setImgUrl(hotelimgUrl);
										}
										if(jsonObj.getString("address")!=null){
											String address=jsonObj.getString("address");
											mybookinfo.setAddress(address);
										}
										if(jsonObj.getString("price")!=null){
											String price=jsonObj.getString("price");
											mybookinfo.setPrice(price);
										}
										if(jsonObj.getString("statusName")!=null){
											String statusName=jsonObj.getString("statusName");
											mybookinfo.setStatusName(statusName);
										}
										if(jsonObj.getString("status")!=null){
											String status=jsonObj.getString("status");
											mybookinfo.setStatus(status);
										}
										if(jsonObj.getString("verificationCode")!=null){
											String verificationCode=jsonObj.getString("verificationCode");
											mybookinfo.setVerificationCode(verificationCode);
										}
										if(jsonObj.getString("targetDate")!=null){
											String targetDate=jsonObj.getString("targetDate");
											mybookinfo.setTargetDate(targetDate);
										}
										if(jsonObj.getString("lengthStay")!=null){
											String lengthStay=jsonObj.getString("lengthStay");
											mybookinfo.setLengthStay(lengthStay);
										}
										if(jsonObj.getString("telephone")!=null){
											String telephone=jsonObj.getString("telephone");
											mybookinfo.setTelephone(telephone);
										}
										if(jsonObj.getString("presetTime")!=null){
											String presetTime=jsonObj.getString("presetTime");
											mybookinfo.setPresetTime(presetTime);
										}
										if(jsonObj.getString("patternOfPayment")!=null){
											String patternOfPayment=jsonObj.getString("patternOfPayment");
											mybookinfo.setPatternOfPayment(patternOfPayment);
										}
										if(jsonObj.getString("lon")!=null){
											String lon=jsonObj.getString("lon");
											mybookinfo.setLon(lon);
										}
										if(jsonObj.getString("lat")!=null){
											String lat=jsonObj.getString("lat");
											mybookinfo.setLat(lat);
										}
										if(jsonObj.getString("name")!=null){
											String name=jsonObj.getString("name");
											mybookinfo.setName(name);
										}
										if(jsonObj.getString("cellphone")!=null){
											String cellphone=jsonObj.getString("cellphone");
											mybookinfo.setCellphone(cellphone);
										}
										if(jsonObj.getString("totalPrice")!=null){
											String totalPrice=jsonObj.getString("totalPrice");
											mybookinfo.setTotalPrice(totalPrice);
										}
										if(jsonObj.getString("verificationCode")!=null){
											String verificationCode=jsonObj.getString("verificationCode");
											mybookinfo.setVerificationCode(verificationCode);
										}
										// Every parsed bean is kept whatever the task type; only
										// type "2" also turns it into a row here.
										mybookingArrayList.add(mybookinfo); 
										 Log.i("--------------------", "-----------55555555----------------"+type);
										if (type.equals("2")) {
											MessageItem message=new MessageItem();
											message.imgUrl=mybookinfo.getImgUrl(); 
											message.wineshopName=mybookinfo.getWineshopName();
											message.type=mybookinfo.getType();
											message.targetDate=mybookinfo.getTargetDate();
											message.status=mybookinfo.getStatus();
											message.statusName=mybookinfo.getStatusName();
											message.id=mybookinfo.getId();
											message.order=mybookinfo;
											page.add(message);
										}
								}
						   }
					  Log.i("--------------------", "-----------555555554----------------"+type);
			  		if (type.equals("2")) {
			  			// Posted before message 5 on the same main looper, so the rows are added
			  			// before the adapter is notified.
			  			new Handler(Looper.getMainLooper()).post(new Runnable() {
			  				@Override
			  				public void run() {
			  					mMessageItems.addAll(page);
			  				}
			  			});
			  			Message msg = new Message();
	                    msg.what = 5;
	                    handler.sendMessage(msg);
			  		}else {
			  			Message msg = new Message();
	                    msg.what = 8;
	                    handler.sendMessage(msg);
			  		}
				}
	  			
	  		} catch (JSONException e) {
	  			// A parse failure sends no message, so the list keeps its current state.
	  			System.out.println("Jsons parse error !");
	  			e.printStackTrace();
	  		}
	   
	  		}
	  	/**
	  	 * Returns the response body for status 200, and an empty string for any other status or an
	  	 * I/O failure; that empty string makes new JSONObject throw in parseJsonMulti.
	  	 */
	  	private String connServerForResult(String strUrl){
	  		HttpGet httpRequest = new HttpGet(strUrl);
	  		String strResult = "";
	  		try {
	  			/*Get请求*/
	  			HttpClient httpClient = new DefaultHttpClient();
	  			/*发送GET请求*/
	  			HttpResponse httpResponse = httpClient.execute(httpRequest);
	  			/*若状态码为200*/
	  			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	  				/*读返回数据*/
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
