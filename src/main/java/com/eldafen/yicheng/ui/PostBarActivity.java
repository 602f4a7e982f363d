/*
 * Shows a paged list of posts for the item whose id comes in the launching Intent, fetched over
 * HTTP GET and shown in a pull-to-refresh list. Every load builds a PostBarListTask that runs on
 * its own thread, parses one JSON page, posts the parsed rows to the main thread into
 * postbarArrayList, then sends handler a message saying what to do with them. Pulling down reloads
 * page 1 and replaces the adapter's rows, pulling up asks for the next page number and appends it,
 * while the sort dialog and onResume reload page 1 and then only ask the adapter to redraw. num,
 * requestType, postbarArrayList and shownArrayList are shared by the listeners, the worker thread
 * and the handler, and the handler puts them back when a load fails.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.PostBarAdapter;
import com.eldafen.yicheng.bean.PostBarListBean;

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
 * 帖吧
 *
 */
public class PostBarActivity extends Activity implements AdapterView.OnItemClickListener {
	
	// 获取当前用户手机号
	private SharedPreferences settings;
	/**
	 * Preferences file name and its two keys, read in onCreate and onResume to find the signed-in
	 * user.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String USER = "USER";
	public static final String ISLOGIN = "ISLOGIN";
	/**
	 * Static, so the last values read are shared by all instances; user is sent as the cellPhone
	 * query parameter and is emptied unless ISLOGIN holds "1".
	 */
	public static String islogin = "";// 是否登陆
	public static String user = "";// 用户名

	private PostBarAdapter adapter;

	private RelativeLayout back_btn;
	private RelativeLayout collect_btn; // 菜单
	private RelativeLayout write_btn;   //编写
	
	public static final int REQUEST_REFRESH = 1;
	public static final int REQUEST_MORE = 2;
	/**
	 * Holds REQUEST_REFRESH or REQUEST_MORE; a task with retype "1" sends it as the message code,
	 * so handler's cases 1 and 2 are these two constants.
	 */
	private int requestType;
	
	/**
	 * The index picked in showListDialog chooses whetherCurrent: 0 gives "1", 1 gives "2".
	 */
	private String[] sortOrders = new String[] { "按距离排序","按时间排序" };
	
	/**
	 * Static, so the chosen sort order carries over to later instances and is sent with every
	 * load.
	 */
	public static String whetherCurrent = "1";		//1表示距离排序，2表示时间排序
	
	/**
	 * When onResume finds this at 1 it sets it back to 0 and reloads page 1.
	 */
	public static int startFinish = 0;
	
	/**
	 * Sent in every request and passed to PostBarSendActivity; if the extra is absent it is null
	 * and the URL then carries the text "null".
	 */
	private String id = "";
	
	private PullToRefreshListView mListView;
	/**
	 * While this stays -1, onPullEvent shows an empty last-updated label.
	 */
	private long lastRefrashTime = -1;
	
	ArrayList<PostBarListBean> postbarArrayList = new ArrayList<PostBarListBean>();
	private ArrayList<PostBarListBean> shownArrayList = postbarArrayList; // the adapter's list while a pull fills a page

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postbar);
		// 获取当前用户手机号
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		// Any ISLOGIN value other than "1" clears user, so requests go out with an empty
		// cellPhone.
		if (islogin != null) {
			if (!islogin.equals("1")) {
				user = "";
			}
		}
		
		if(getIntent() != null){
			id = getIntent().getStringExtra("id");
		}
		
		createHandler();
		mListView = (PullToRefreshListView) findViewById(R.id.mineList);
		mListView.setOnPullEventListener(onPullEventListener);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnItemClickListener(this);
		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		requestType = REQUEST_REFRESH;
		// Type "1", current sort, page "1"; this constructor leaves retype at "1", so the result
		// comes back as requestType, here REQUEST_REFRESH.
		PostBarListTask beerTask = new PostBarListTask("getHoteltieba", id, user, "1", whetherCurrent,"1");
		beerTask.execute();
		// The adapter is made after the thread starts, but the worker's results are queued on the
		// main looper, which cannot run them before onCreate returns, so adapter exists by then.
		adapter = new PostBarAdapter(PostBarActivity.this, id, postbarArrayList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
		collect_btn = (RelativeLayout) findViewById(R.id.collect_btn);
		collect_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListDialog();
			}
		});
		write_btn = (RelativeLayout) findViewById(R.id.write_btn);
		write_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PostBarActivity.this,PostBarSendActivity.class);
				it.putExtra("id", id);
				startActivity(it);
			}
		});
		
	}
	
	// 排序方式弹窗
	private void showListDialog() {
		AlertDialog.Builder listDialog = new AlertDialog.Builder(PostBarActivity.this);
		listDialog.setTitle("提示");
		listDialog.setItems(sortOrders, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A new sort order restarts paging, so the next pull-up asks for page 2.
				num = 1;
				if (which == 0) {
					// 按距离排序
					whetherCurrent = "1";
					// retype "2" makes the result arrive as message 5, which only redraws the
					// adapter instead of calling refreshItem.
					PostBarListTask beerTask = new PostBarListTask("getHoteltieba", id, user, "1", whetherCurrent,"1","2");
					beerTask.execute();
				} else if (which == 1) {
					// 按时间排序
					whetherCurrent = "2";
					PostBarListTask beerTask = new PostBarListTask("getHoteltieba", id, user, "1", whetherCurrent,"1","2");
					beerTask.execute();
				}
			}
		});
		listDialog.create().show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent it = new Intent(PostBarActivity.this,PostBarDetailActivity.class);
		// Positions here run one ahead of the data indices, so position 1 is the first post.
		it.putExtra("postbarlistbean", postbarArrayList.get(position - 1));
		it.putExtra("tid", postbarArrayList.get(position - 1).getId());
		startActivity(it);
	}
	
	/**
	 * Login state is read again so a sign-in or sign-out made on another screen is used by the
	 * next request.
	 */
	protected void onResume() {
		super.onResume();

		// 获取当前用户手机号
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		if (islogin != null) {
			if (!islogin.equals("1")) {
				user = "";
			}
		}
		
		if(startFinish == 1){
			startFinish = 0;
			num = 1;
			PostBarListTask beerTask = new PostBarListTask("getHoteltieba",id,user, "1",whetherCurrent,"1","2");
			beerTask.execute();
		}
	}
	
	/**
	 * 下拉刷新数据监听
	 */
	private int num = 1;
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Keeps the displayed list and gives the worker a fresh one to fill; if the load
			// fails, handler case 0 points postbarArrayList back at shownArrayList.
			shownArrayList = postbarArrayList;
			postbarArrayList = new ArrayList<PostBarListBean>();
			num = 1;
			PostBarListTask beerTask = new PostBarListTask("getHoteltieba", id, user, "1", whetherCurrent, "1");
			beerTask.execute();
			requestType = REQUEST_REFRESH;			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Do work to refresh the list here.
			shownArrayList = postbarArrayList;
			postbarArrayList = new ArrayList<PostBarListBean>();
			// Example: after the first page, the first pull-up asks for pageNum "2" and the next
			// for "3"; a failed pull-up undoes the increment in handler case 0.
			num++;
			PostBarListTask beerTask = new PostBarListTask("getHoteltieba", id, user, "1", whetherCurrent, String.valueOf(num));
			beerTask.execute();
			requestType = REQUEST_MORE;
		}
	};
	
	/**
	 * 下拉刷新监听
	 */
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			
			// Sets the label only while the user drags before releasing.
			if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
				if(lastRefrashTime != -1){
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.last_refresh_time));
				}
				else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				}
			} 
		}
	};

	private Handler handler;

	/**
	 * Built from onCreate on the main thread, so the no-argument Handler binds to the main looper
	 * and every case below runs on the UI thread.
	 */
	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 // Sent for an errorCode other than 1 and for any JSON parse failure, including
				 // the empty text returned when the request failed.
				 case 0:
					 Toast.makeText(PostBarActivity.this, "网络异常...", Toast.LENGTH_SHORT).show();
					 mListView.onRefreshComplete();
					 // Only a pull swaps in a fresh list, so only a failed pull-up advanced num;
					 // example: a pull-up for page 3 fails, num drops back to 2, and the next
					 // pull-up asks for 3 again.
					 if (requestType == REQUEST_MORE && postbarArrayList != shownArrayList) {
						 num--; // 上拉失败：下次仍取这一页
					 }
					 postbarArrayList = shownArrayList; // 刷新失败：仍用列表显示的那份
					break;
				 case REQUEST_REFRESH://下拉
					mListView.onRefreshComplete();
					// Hands the freshly filled page-1 list to the adapter, then records it as the
					// displayed list for the next pull.
					adapter.refreshItem(postbarArrayList);	
					shownArrayList = postbarArrayList;
					break;
				 case REQUEST_MORE://上拉
					mListView.onRefreshComplete();
					// An empty page means the server returned no rows; addItem is still called
					// with the empty list.
					if(postbarArrayList.size() == 0){
						Toast.makeText(PostBarActivity.this,"没有更多的数据了", Toast.LENGTH_SHORT).show();
					}
					adapter.addItem(postbarArrayList);
					// Points postbarArrayList back at the displayed list, so onItemClick and the
					// next pull work from it.
					postbarArrayList = shownArrayList;
					break;
				 // Sent by adapternotify and by tasks built with a retype other than "1".
				 case 5:
					 if(adapter != null){
						 adapter.notifyDataSetChanged();
					 }
					 break;
				 default:
					 break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Can be called from any thread, since the redraw happens when the main thread handles message
	 * 5.
	 */
	public void adapternotify() {
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	
	public void getDate(){
		
	}
	
	/**
	 * One GET request for one page; the retype chosen at construction decides which message
	 * reports the result.
	 */
	class PostBarListTask implements Runnable {
		String retype = "1";
		String url;
		public PostBarListTask(String method, String id, String cellPhone,String type, String whetherCurrent, String pageNum) {
			retype = "1";
			// Example: method "getHoteltieba" and pageNum "2" give HOST +
			// "/3H_Android_Service/android.action?getHoteltieba&id=…&pageNum=2", with the method
			// as a bare first token.
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + id + "&cellPhone=" + cellPhone+ "&type=" + type + "&whetherCurrent=" + whetherCurrent+ "&pageNum=" + pageNum;
		
		}
		public PostBarListTask(String method, String id, String cellPhone,String type, String whetherCurrent, String pageNum, String retype) {
			this.retype = retype;
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + id + "&cellPhone=" + cellPhone+ "&type=" + type + "&whetherCurrent=" + whetherCurrent+ "&pageNum=" + pageNum;
			
		}
		/**
		 * Each call starts a new thread, so every load runs off the UI thread.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}
		public void run() {
			// connServerForResult returns "" on a non-200 status or an exception, and new
			// JSONObject("") then throws, so such failures end in the catch and message 0.
			String strResult = connServerForResult(url);
			Log.i("---------------------", "----------------strResult-----------" + strResult);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// Any errorCode other than 1 reports message 0 and leaves the lists untouched.
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode != 1) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
				else {
					JSONArray arrayadList = (JSONArray) jsonObject.get("hotelTiebaList");
					// Rows are collected in a local list on the worker thread and reach
					// postbarArrayList only through the post below.
					final ArrayList<PostBarListBean> page = new ArrayList<PostBarListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							PostBarListBean postbarinfo = new PostBarListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
							
							// getString throws JSONException when a key is missing, which drops
							// the whole page into the catch and message 0.
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id");
								postbarinfo.setId(id);
							}
							if (jsonObj.getString("title") != null) {
								String title = jsonObj.getString("title");
								postbarinfo.setTitle(title);
							}
							if (jsonObj.getString("typeName") != null) {
								String typeName=jsonObj.getString("typeName");
								postbarinfo.setTypeName(typeName);
							}
							
							if (jsonObj.getString("imageList") != null) {
								JSONArray imageList = (JSONArray) jsonObj.get("imageList");
								if (imageList != null && imageList.length() > 0) {
									// Sized to the JSON array; an empty array skips setImageList
									// entirely.
									String imglist[] = new String[imageList.length()];
									for (int j = 0; j < imageList.length(); j++) {
										JSONObject jsonObjurl = (JSONObject) imageList.opt(j);
										if (jsonObjurl.getString("imageURL") != null) {
											String imageURL = jsonObjurl.getString("imageURL");
											imglist[j] = imageURL;
										}
									}
									postbarinfo.setImageList(imglist);
								}
							}
							
							if (jsonObj.getString("imageCompressList") != null) {
								JSONArray imageCompressList = (JSONArray) jsonObj.get("imageCompressList");
								if (imageCompressList != null && imageCompressList.length() > 0) {
									String imgcompresslist[] = new String[imageCompressList.length()];
									for (int j = 0; j < imageCompressList.length(); j++) {
										JSONObject jsonObjurl = (JSONObject) imageCompressList.opt(j);
										if (jsonObjurl.getString("imageCompressURL") != null) {
											String imageCompressURL = jsonObjurl.getString("imageCompressURL");
											imgcompresslist[j] = imageCompressURL;
										}
									}
									postbarinfo.setImageCompressList(imgcompresslist);
								}
							}
							
							
							if (jsonObj.getString("tiebaMessage") != null) {
								String tiebaMessage = jsonObj.getString("tiebaMessage");
								postbarinfo.setTiebaMessage(tiebaMessage);
							}
							if (jsonObj.getString("wid") != null) {
								String wid = jsonObj.getString("wid");
								postbarinfo.setWid(wid);
							}
							if (jsonObj.getString("wineshopName") != null) {
								String wineshopName = jsonObj.getString("wineshopName");
								postbarinfo.setWineshopName(wineshopName);
							}
							
							if (jsonObj.getString("posterID") != null) {
								String posterID = jsonObj.getString("posterID");
								postbarinfo.setPosterID(posterID);
							}
							if (jsonObj.getString("posterID") != null) {
								String posterID = jsonObj.getString("posterID");
								postbarinfo.setPosterID(posterID);
							}
							if (jsonObj.getString("posterNickname") != null) {
								String posterNickname = jsonObj.getString("posterNickname");
								postbarinfo.setPosterNickname(posterNickname);
							}
							if (jsonObj.getString("age") != null) {
								String age = jsonObj.getString("age");
								postbarinfo.setAge(age);
							}
							if (jsonObj.getString("sex") != null) {
								String sex = jsonObj.getString("sex");
								postbarinfo.setSex(sex);
							}
							if (jsonObj.getString("time") != null) {
								String time = jsonObj.getString("time");
								postbarinfo.setTime(time);
							}
							if (jsonObj.getString("totalResponses") != null) {
								String totalResponses = jsonObj.getString("totalResponses");
								postbarinfo.setTotalResponses(totalResponses);
							}
							if (jsonObj.getString("somePraiseNumber") != null) {
								String somePraiseNumber = jsonObj.getString("somePraiseNumber");
								postbarinfo.setSomePraiseNumber(somePraiseNumber);
							}
							if (jsonObj.getString("isNotSomePraise") != null) {
								String isNotSomePraise = jsonObj.getString("isNotSomePraise");
								postbarinfo.setIsNotSomePraise(isNotSomePraise);
							}
							if (jsonObj.getString("postPictures") != null) {
								String postPictures = jsonObj.getString("postPictures");
								postbarinfo.setPostPictures(postPictures);
							}
							
							if (jsonObj.getString("distance") != null) {
								String distance = jsonObj.getString("distance");
								postbarinfo.setDistance(distance);
							}
							if (jsonObj.getString("imageNumber") != null) {
								String imageNumber = jsonObj.getString("imageNumber");
								postbarinfo.setImageNumber(imageNumber);
							}
							
							
							page.add(postbarinfo);
						}
					}
					// Posted to the main looper before the result message is sent; both go to the
					// same queue, so the list is filled before the handler reads it. It fills
					// whatever list postbarArrayList points to when the Runnable runs.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							postbarArrayList.clear();
							postbarArrayList.addAll(page);
						}
					});
					// retype "1" reports requestType (refresh or append); anything else sends 5, a
					// plain redraw.
					if (retype.equals("1")) {
						Message msg = new Message();
						msg.what = requestType;
						handler.sendMessage(msg);
					}
					else {
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}		
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				// Parse failures get the same network-error toast and state rollback as failed
				// requests.
				handler.sendEmptyMessage(0);
			}
		}
		/**
		 * Returns the response body only for HTTP 200; any other status or a thrown exception
		 * yields "".
		 */
		private String connServerForResult(String url) {
			// Get 请求
			HttpGet httpRequest = new HttpGet(url);
			String strResult = "";
			try {
				// HttpClient对象
				HttpClient httpClient = new DefaultHttpClient();
				// 获得HttpResponse对象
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
