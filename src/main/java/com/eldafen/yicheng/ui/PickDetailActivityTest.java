/*
 * Shows the detail screen for one place with bookable room types. It reads an id, coordinates, a
 * top-image URL and a panorama path from the launching Intent. It then starts two background
 * threads that GET JSON from Server.HOST: one fetches share text and links, the other fetches the
 * place's details, room types and room list. Worker threads write results into the activity's
 * fields and reach the UI only through the Handler built in createHandler, whose message 1 sets
 * the favourite icon and the top image and rebuilds the list adapter. Login state comes from the
 * PatrolerInfo preferences and is re-read in onResume.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListviewFXdetail;
import com.eldafen.yicheng.bean.HoteldetailListInfo;
import com.eldafen.yicheng.bean.RoomStyleBean;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.BitmapDownloaderTask;
import com.eldafen.yicheng.common.ImgListView;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.booking.BookingActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;

import java.io.IOException;
import java.lang.ref.SoftReference;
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

public class PickDetailActivityTest extends Activity{
	/**
	 * Room rows parsed from wineshopDetailList. They are appended only on the main thread, by the
	 * Runnable that HoteldetailListTask posts, and are read by the adapter, the row click handler
	 * and the booking button.
	 */
	ArrayList<HoteldetailListInfo>hotelArrayList=new ArrayList<HoteldetailListInfo>();
	/**
	 * Room types parsed from wineshopTypeList, filled the same way and handed to the adapter.
	 */
	ArrayList<RoomStyleBean>roomStyleArrayList=new ArrayList<RoomStyleBean>();
	private ListviewFXdetail adapter;
	private BaseApplication application;
	private ImgListView sListView;
	private RelativeLayout collect_btn,postbar_btn,back,share,book;
	private ImageView collect_image;
	/**
	 * Server id of the place, taken from the id extra. When the extra is absent it stays empty and
	 * is sent as an empty id parameter in every request.
	 */
	private String id="";
	/**
	 * Filled by HoteldetailListTask on its worker thread before it sends message 1, then passed on
	 * to the adapter, booking and panorama screens.
	 */
	public String wineshopName="",wineshopDesc="",telephone="",address="";
	private String topimgUrl="",Lon="",Lat="";
	private String panoramicPath="";
	/**
	 * Created in createHandler on the main thread, so messages sent from worker threads are
	 * handled there. It must exist before any task or thread is started.
	 */
	private Handler handler;
	/**
	 * Preferences file that holds both the ISLOGIN and USER keys.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	private SharedPreferences settings;
	private String islogin="";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	/**
	 * Sent as the cellPhone parameter in requests. onResume clears it when the login flag is not
	 * 1.
	 */
	private String user="";
	/**
	 * Top image loaded by the thread in initView and shown each time message 1 is handled.
	 */
	public Bitmap bmp;
	/**
	 * Holds 1 when the server marks the place as a favourite and 0 when not. It stays null until
	 * details load, and the favourite button does nothing while it holds neither value.
	 */
	public String collectLogo;
	private SoftReference<Bitmap> bitmap;
	/**
	 * title, pic, Bpic and linkUrl are share data filled by GetSharedLinkstTask. url holds the
	 * latest favourite request and is read by the thread that sends it.
	 */
	private String title="",pic="",Bpic="",linkUrl="",url="";
	/**
	 * Built by the booking button, using only rooms that have a price.
	 */
	private String[]styles,ids;
	/**
	 * Index into hotelArrayList of the last tapped row. It is kept in a field so the dialog's
	 * confirm handler can read it later.
	 */
	int selectedPosition;
	/**
	 * Set on the main thread once the room list has been appended. Until then the booking button
	 * does nothing for a logged-in user.
	 */
	private boolean hotelsLoaded = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hoteldetail_test);
		application = (BaseApplication)getApplication();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");

		// The handler must exist before initView and the two tasks start threads that send to it.
		createHandler();
		// Extras are read first because the request URLs and the top-image thread use id and
		// topimgUrl.
		if (getIntent() != null) {
			if (getIntent().getStringExtra("id") !=null) {
				id = getIntent().getStringExtra("id").toString();
			}
			if (getIntent().getStringExtra("hotelimgUrl") !=null) {
				topimgUrl = getIntent().getStringExtra("hotelimgUrl").toString();
			}
			if (getIntent().getStringExtra("lon") !=null) {
				Lon = getIntent().getStringExtra("lon").toString();
			}
			if (getIntent().getStringExtra("lat") !=null) {
				Lat = getIntent().getStringExtra("lat").toString();
			}
			if (getIntent().getStringExtra("panoramicPath") !=null) {
				panoramicPath = getIntent().getStringExtra("panoramicPath");
			}
		}

		// Share info loads independently, and its fields stay empty strings until it finishes. A
		// quick tap on share therefore passes empty values.
		GetSharedLinkstTask sharedLinksTask = new GetSharedLinkstTask("getSharedLinks",id,"1");
		sharedLinksTask.execute();

		// Views are bound before the detail task starts, because message 1 uses collect_image and
		// sListView.
		initView();

		Utils.isNetworkAvailable(PickDetailActivityTest.this);
		// Requests page 1 of details for this id. user here is the raw preference value, not yet
		// cleared by the login check that onResume applies.
		HoteldetailListTask task = new HoteldetailListTask("getWineshopinfo",id,user,"1");
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 取得用户信息
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		// Preferences are re-read so that a login made in PersonLoginActivity takes effect on
		// return. When the flag is anything but 1, the stored user is dropped.
		if(islogin!=null&&!islogin.equals("1")){
			user="";
		}
	}

	private void createHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 shows a network error toast, 1 refreshes the favourite icon,
				// the top image and the whole list, and 5 only refreshes the existing adapter.
				switch (msg.what) {
				case 0:
					Toast.makeText(PickDetailActivityTest.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (collectLogo != null && collectLogo.equals("1")) {
						collect_image.setBackgroundResource(R.drawable.collect_on);
					}else{
						collect_image.setBackgroundResource(R.drawable.collect_off);
					}

					// Message 1 can come from both the image thread and the detail task, in either
					// order, so each one rebuilds the adapter with whatever has arrived. bmp may
					// still be null when details arrive first.
					sListView.setImageDrawable(bmp);
					showList();
					break;
				case 5:if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				}
				super.handleMessage(msg);
			}
		};
	}



	//初始化控件
	private void initView(){
		collect_image=(ImageView)findViewById(R.id.collect_image);
		sListView=(ImgListView)findViewById(R.id.xListView);
		//酒店图片：酒店全景
		sListView.setOnImageClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(PickDetailActivityTest.this,PickDetailPanoramaActivity.class);
				it.putExtra("panoramicPath", panoramicPath);
				it.putExtra("telNum", telephone);
				startActivity(it);
			}
		});
		//加载顶部图片
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The download runs off the main thread. Message 1 is sent only when a bitmap
					// comes back, so a failed image leaves the list to the detail task's own
					// message.
					bmp = BitmapCircularTask.loadImageFromUrl(topimgUrl,1);
					Log.i("----------------","----------bmp----------"+bmp);
					if(bmp!=null){
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();



		back=(RelativeLayout)findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
		share=(RelativeLayout)findViewById(R.id.share_btn);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the share fields as they stand at tap time.
				Intent intent=new Intent(PickDetailActivityTest.this,OneKeyShareActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("pic", pic);
				intent.putExtra("Bpic", Bpic);
				intent.putExtra("linkUrl", linkUrl);
				startActivity(intent);
			}
		});

		collect_btn=(RelativeLayout)findViewById(R.id.collect_btn);
		collect_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a user whose flag is 1 can toggle the favourite. Anyone else is sent to the
				// login screen with type 1.
				if (islogin != null && islogin.equals("1")) {
					//已收藏，取消收藏
					if (collectLogo != null && collectLogo.equals("1")) {
						// The icon and collectLogo flip before the request is sent. The response
						// is not read, so the icon shows the new state whatever the server
						// answers.
						collectLogo = "0";

						collect_image.setBackgroundResource(R.drawable.collect_off);
						// The URL is stored in the url field because the thread below reads it
						// from there.
						url = Server.HOST + "/3H_Android_Service/android.action?getCancelCollect&cellPhone="+user+"&id="+id;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Server.gettoCircleResponse(url,application);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						Toast.makeText(PickDetailActivityTest.this, "取消收藏", Toast.LENGTH_SHORT).show();

						//没收藏，收藏
					}else if(collectLogo!=null&&collectLogo.equals("0")){

						collectLogo = "1";
						collect_image.setBackgroundResource(R.drawable.collect_on);
						// Same pattern as cancelling, but it calls getCollect and flips 0 to 1.
						url = Server.HOST + "/3H_Android_Service/android.action?getCollect&cellPhone="+user+"&id="+id;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Server.gettoCircleResponse(url,application);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						Toast.makeText(PickDetailActivityTest.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}

				}else{
					Intent it=new Intent(PickDetailActivityTest.this,PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}

			}
		});

		postbar_btn=(RelativeLayout)findViewById(R.id.postbar_btn);
		postbar_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it=new Intent(PickDetailActivityTest.this,PostBarActivity.class);
				it.putExtra("id", id);
				startActivity(it);
			}
		});

		book=(RelativeLayout)findViewById(R.id.book_btn);
		book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the favourite check but inverted: only a non-null flag other than 1
				// leads to login.
				if (islogin != null && !islogin.equals("1")) {
					Intent it=new Intent(PickDetailActivityTest.this,PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}else{
					if(hotelsLoaded){
						Intent intent=new Intent(PickDetailActivityTest.this,BookingActivity.class);
						if(hotelArrayList!=null){
							// The first pass counts rows whose price is null or empty so the
							// arrays can be sized. The second pass copies the type and id of each
							// priced row in list order. Example: with four rooms where the second
							// has no price, EmPrice is 1, both arrays get length 3, and rooms 0, 2
							// and 3 land at k = 0, 1 and 2.
							int EmPrice=0;
							for(int i=0;i<hotelArrayList.size();i++){
								if(hotelArrayList.get(i).getPrice()==null||hotelArrayList.get(i).getPrice().equals("")){
									EmPrice++;
								}
							}
							styles=new String[hotelArrayList.size()-EmPrice];
							ids=new String[hotelArrayList.size()-EmPrice];
							int k=0;
							for(int i=0;i<hotelArrayList.size();i++){
								if(hotelArrayList.get(i).getPrice()!=null&&!hotelArrayList.get(i).getPrice().equals("")){
									styles[k]=hotelArrayList.get(i).getWineshopType();
									ids[k]=hotelArrayList.get(i).getIdm();
									k++;
								}

							}
							intent.putExtra("styles", styles);
							intent.putExtra("ids", ids);
							intent.putExtra("telephone", telephone);
							intent.putExtra("wineshopName", wineshopName);
							startActivity(intent);
							// The screen finishes after starting booking, so going back from
							// booking does not return here.
							finish();
							overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
						}
					}
				}
			}
		});

	}

	//加载数据
	private void showList(){

		// A new adapter is created on every call. It receives the two lists themselves plus the
		// header text fields.
		adapter=new ListviewFXdetail(this,id,hotelArrayList,sListView,wineshopName,wineshopDesc,address,telephone,Lon,Lat,roomStyleArrayList);
		sListView.setAdapter(adapter);
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are ignored. Other positions map to room index position minus
				// 3, so position 3 opens element 0 of hotelArrayList.
				if (position!= 0&&position!= 1) {
					// Saved for the dialog below, whose confirm handler runs after this method
					// returns.
					selectedPosition = position-3;
					Log.i("--------------------","------------hotelArrayList.size------------------"+hotelArrayList.size()+"-------------------------"+(position-2));
					// When Utils.isNetworkAvailable returns true, the panorama opens at once.
					// Otherwise a dialog asks first, and its confirm button opens WebViewActivity
					// with the same extras read through selectedPosition.
					if(Utils.isNetworkAvailable(PickDetailActivityTest.this)){
						String url=hotelArrayList.get(position-3).getRoomPanoramaURL();
						String ids=hotelArrayList.get(position-3).getIdm();
						String styles=new String(hotelArrayList.get(position-3).getWineshopType());
						String price=hotelArrayList.get(position-3).getPrice();

						Intent intent=new Intent(PickDetailActivityTest.this,WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("styles", styles);
						intent.putExtra("ids", ids);
						intent.putExtra("price", price);
						intent.putExtra("telephone", telephone);
						intent.putExtra("wineshopName", wineshopName);
						startActivity(intent);
					}else{
						AlertDialog dialog = new AlertDialog.Builder(PickDetailActivityTest.this).create();
						dialog.setTitle("提示");
						dialog.setMessage("是否使用移动网打开全景预览？");
						dialog.setCanceledOnTouchOutside(true);
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url=hotelArrayList.get(selectedPosition).getRoomPanoramaURL();
								Intent intent=new Intent(PickDetailActivityTest.this,WebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("styles", hotelArrayList.get(selectedPosition).getWineshopType());
								intent.putExtra("ids", hotelArrayList.get(selectedPosition).getIdm());
								intent.putExtra("price", hotelArrayList.get(selectedPosition).getPrice());
								intent.putExtra("telephone", telephone);
								intent.putExtra("wineshopName", wineshopName);
								startActivity(intent);
							}
						});
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.show();
					}
					System.gc();
				}
			}

		}); 
	}

	/**
	 * 酒店详情列表接口
	 */
	class HoteldetailListTask implements Runnable {
		String url;

		public HoteldetailListTask(String method,String id,String cellphone,String pageNum) {
			// The request URL is built once, in the constructor, from the method name and
			// parameters.
			url =Server.HOST + "/3H_Android_Service/android.action?"+method+"&id="+id+"&cellPhone="+cellphone+"&pageNum="+pageNum;
			Log.i("---------------------", "----------------url-----------"+url);
		}

		/**
		 * Each call starts a new thread that runs run().
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		// 后台执行，取得服务器上的数据并解析
		public void run() {
			// An empty string comes back on a non-200 status or an I/O error. The JSONObject
			// constructor then throws, which ends in message 0.
			String strResult = connServerForResult(url);

			parseJsonMulti(strResult);
		}

		/**
		 * Scalar fields are written directly from this worker thread. The two shared lists are
		 * changed only on the main thread through handler.post.
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// Any errorCode other than 1 sends message 0 and leaves every field unchanged.
				int errorCode=(Integer)jsonObject.get("errorCode");
				if(errorCode!=1){
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{

					// In org.json, get throws JSONException for a missing key instead of returning
					// null. Each of these keys, and both arrays below, must therefore be present,
					// or the catch sends message 0.
					if(jsonObject.get("wineshopName")!=null){
						wineshopName=(String)jsonObject.get("wineshopName");
					}

					if(jsonObject.get("wineshopDesc")!=null){
						wineshopDesc=(String)jsonObject.get("wineshopDesc");
					}

					if(jsonObject.get("telephone")!=null){
						telephone=(String)jsonObject.get("telephone");
					}

					if(jsonObject.get("address")!=null){
						address=(String)jsonObject.get("address");
					}
					if(jsonObject.get("collectLogo")!=null){
						collectLogo=(String)jsonObject.get("collectLogo");
					}


					JSONArray arrayadList=(JSONArray)jsonObject.get("wineshopDetailList");
					Log.i("-------------", "-------------------------------wineshopDetailList---"+arrayadList.length());
					JSONArray typeList=(JSONArray)jsonObject.get("wineshopTypeList");
					// Parsed rows go into local lists first, so the shared lists are never touched
					// off the main thread.
					final ArrayList<RoomStyleBean> pageStyles=new ArrayList<RoomStyleBean>();
					final ArrayList<HoteldetailListInfo> pageRooms=new ArrayList<HoteldetailListInfo>();

					if(typeList!=null){
						for(int i=0;i<typeList.length();i++){
							RoomStyleBean roomstyleinfo=new RoomStyleBean();
							// Every field is read with getString, which also throws on a missing
							// key. One incomplete entry aborts the whole parse.
							JSONObject jsonObj = (JSONObject)typeList.opt(i);
							if(jsonObj.getString("idm")!=null){
								String id=jsonObj.getString("idm").toString();
								roomstyleinfo.setIdm(id);
								Log.i("-------------", "---------------------id-------------"+id);
							}
							if(jsonObj.getString("imgMUrl")!=null){
								String imgMUrl=jsonObj.getString("imgMUrl").toString();
								Log.i("-------------", "---------------------imgMUrl-------------"+imgMUrl);
								roomstyleinfo.setImgMUrl(imgMUrl);
							}

							if(jsonObj.getString("wineshopType")!=null){
								String wineshopType=jsonObj.getString("wineshopType");
								roomstyleinfo.setWineshopType(wineshopType);
								Log.i("-------------", "---------------------wineshopType-------------"+wineshopType);
							}


							pageStyles.add(roomstyleinfo);

						}
					}


					if(arrayadList!=null){

						for(int i=0;i<arrayadList.length();i++){
							HoteldetailListInfo hotelinfo=new HoteldetailListInfo();
							JSONObject jsonObj = (JSONObject)arrayadList.opt(i);
							if(jsonObj.getString("idm")!=null){
								String id=jsonObj.getString("idm").toString();
								hotelinfo.setIdm(id);
								Log.i("-------------", "---------------------id-------------"+id);
							}
							if(jsonObj.getString("imgMUrl")!=null){
								String imgMUrl=jsonObj.getString("imgMUrl").toString();
								Log.i("-------------", "---------------------imgMUrl-------------"+imgMUrl);
								hotelinfo.setImgMUrl(imgMUrl);
							}
							if(jsonObj.getString("roomPanoramaImgMUrl")!=null){
								String roomPanoramaImgMUrl=jsonObj.getString("roomPanoramaImgMUrl").toString();
								hotelinfo.setRoomPanoramaImgMUrl(roomPanoramaImgMUrl);
							}

							if(jsonObj.getString("wineshopType")!=null){
								String wineshopType=jsonObj.getString("wineshopType");
								hotelinfo.setWineshopType(wineshopType);
								Log.i("-------------", "---------------------wineshopType-------------"+wineshopType);
							}

							if(jsonObj.getString("remainRooms")!=null){
								String remainRooms=jsonObj.getString("remainRooms");
								hotelinfo.setRemainRooms(remainRooms);
								Log.i("-------------", "---------------------remainRooms-------------"+remainRooms);
							}

							if(jsonObj.getString("price")!=null){
								String price=jsonObj.getString("price");
								hotelinfo.setPrice(price);
								Log.i("-------------", "---------------------price-------------"+price);
							}

							if(jsonObj.getString("roomPanoramaURL")!=null){
								String roomPanoramaURL=jsonObj.getString("roomPanoramaURL");
								hotelinfo.setRoomPanoramaURL(roomPanoramaURL);
								Log.i("-------------", "---------------------roomPanoramaURL-------------"+roomPanoramaURL);
							}

							pageRooms.add(hotelinfo);

						}
					}

					// 在主线程把房型和房间交给列表，再通知界面
					handler.post(new Runnable() {
						@Override
						public void run() {
							roomStyleArrayList.addAll(pageStyles);
							hotelArrayList.addAll(pageRooms);
							hotelsLoaded = true;
						}
					});
					// The Runnable above was queued on the same Handler before this message. The
					// lists are therefore appended and hotelsLoaded is set before message 1
					// rebuilds the adapter.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				}

			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				// Any parse failure, including an empty reply, shows the network error toast.
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * 执行查询 返回查询结果
		 * 
		 * @param requestUrl
		 *            请求地址
		 */
		private String connServerForResult(String requestUrl) {
			// Each call creates its own DefaultHttpClient.
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only the body of a 200 reply is returned. Any other status, or a caught
				// exception, gives an empty string.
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



	/**
	 * 分享信息调用
	 */
	class GetSharedLinkstTask implements Runnable {
		String url;

		public GetSharedLinkstTask(String method,String id,String type) {
			// onCreate passes type 1. Unlike the detail request, this URL carries no user.
			url =Server.HOST + "/3H_Android_Service/android.action?"+method+"&id="+id+"&type="+type;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		// 后台执行，取得服务器上的数据并解析
		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// An errorCode other than 1 sends message 0, but a parse failure only prints the
				// error and sends nothing.
				int errorCode=(Integer)jsonObject.get("errorCode");
				if(errorCode!=1){
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
					if(jsonObject.get("title")!=null){
						title=(String)jsonObject.get("title");
					}

					if(jsonObject.get("pic")!=null){
						pic=(String)jsonObject.get("pic");
						// A non-empty pic URL starts one more thread that downloads that image.
						if(!pic.equals("")){
							new Thread(){
								public void run() {
									try {
										Bitmap bit = BitmapDownloaderTask.loadImageFromUrl(pic,1);
										// The downloaded bitmap is wrapped, then at once recycled
										// if it is non-null and not yet recycled, and the
										// reference is dropped. No other code in this class reads
										// bitmap.
										bitmap=new SoftReference<Bitmap>(bit);
										if(bitmap != null && bitmap.get() != null && !bitmap.get().isRecycled() ){
											bitmap.get().recycle();
											bitmap=null;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
					}
					if(jsonObject.get("Bpic")!=null){
						Bpic=(String)jsonObject.get("Bpic");
					}
					if(jsonObject.get("linkUrl")!=null){
						linkUrl=(String)jsonObject.get("linkUrl");
					}
				}

			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		/**
		 * 执行查询 返回查询结果
		 * 
		 * @param requestUrl
		 *            请求地址
		 */
		private String connServerForResult(String requestUrl) {
			// Uses the same request and status handling as the detail task's method.
			HttpGet httpRequest = new HttpGet(requestUrl);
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
}
