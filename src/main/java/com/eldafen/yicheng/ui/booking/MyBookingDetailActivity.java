/*
 * Shows the details of one booking order. onCreate reads the order id from the launching intent
 * and the stored code from shared preferences, then starts a worker thread that fetches the order
 * with an HTTP GET and parses the JSON reply into a single map. The map is posted into bookinglist
 * on the main thread, and the worker then signals the handler: message 1 builds the adapter and
 * attaches pull-to-refresh, and message 0 shows a network error toast. createHandler must run
 * before the worker starts, because the worker sends through handler. getDate uses mListView,
 * which initView sets. Pull-to-refresh waits one second and then repeats the same request.
 */
package com.eldafen.yicheng.ui.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.BookingInformationAdapter;
import com.eldafen.yicheng.ui.person.ActivityPersonSetting;
import com.eldafen.yicheng.view.RefreshableListView;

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

public class MyBookingDetailActivity extends Activity {

	/**
	 * Key under which the code is read from the SETTING_INFOS preferences.
	 */
	public static final String	LECODE		= "LECODE";

	/**
	 * Stays empty when the preferences hold no LECODE entry, and is then sent empty in the
	 * request.
	 */
	private String				lecode		= "";

	private Button				btn_back;
	private SharedPreferences	settings;

	/**
	 * List shared with the adapter. It is changed only inside the Runnable posted to the main
	 * looper, so the adapter never sees it change from the worker thread.
	 */
	ArrayList<HashMap<String, String>>	bookinglist	= new ArrayList<HashMap<String, String>>();

	private Handler						handler;
	private RefreshableListView			mListView;
	private BookingInformationAdapter	adapter;
	private String						id;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 加载视图

		setContentView(R.layout.bookinginformation);

		// When the extra is absent, id stays null, and string concatenation writes "null" into the
		// request URL.
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id").toString();
		}

		settings = getSharedPreferences(ActivityPersonSetting.SETTING_INFOS, MODE_PRIVATE);
		lecode = settings.getString(LECODE, "");

		// Must come before the task starts, since the worker thread sends its result through
		// handler.
		createHandler();
		BookingInformationListTask book = new BookingInformationListTask(lecode, id);
		book.execute();

		initView();
		setListener();

	}

	/**
	 * Runs on each success message, so every load or refresh builds a new adapter over the same
	 * bookinglist and registers the refresh listener again.
	 */
	public void getDate() {

		adapter = new BookingInformationAdapter(this, this, bookinglist);
		mListView.setAdapter(adapter);

		mListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshableListView listView) {
				new NewDataTask().execute();
			}
		});

	}

	private void initView() {

		mListView = (RefreshableListView) findViewById(R.id.bookingList);
		btn_back = (Button) findViewById(R.id.btn_back);

	}

	private void setListener() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void createHandler() {
		// A Handler built without a Looper binds to the calling thread, here the main thread, so
		// handleMessage can touch views.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						getDate();
						break;

					case 0:
						Toast.makeText(MyBookingDetailActivity.this, "网络异常....", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 预订信息列表信息
	 */
	class BookingInformationListTask implements Runnable {
		String	url	= "";

		public BookingInformationListTask(String leCode, String orderId) {

			// The values are appended as they are, without URL encoding.
			url = Server.HOST + "/3H_Android_Service/android.action?getOrdersInfo&leCode=" + leCode + "&orderId=" + orderId;
			Log.i("---------------------", "----------------url-----------" + url);
		}

		/**
		 * Runs run() on a new plain thread, so each call starts an independent request.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			// 启动线程
			thread.start();
		}

		@Override
		public void run() {

			// connServerForResult returns "" on a non-200 status or an I/O error. new
			// JSONObject("") then throws, which ends in message 0.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		/**
		 * 解析查询结果
		 * 
		 * @param strResult
		 *            待解析的数据
		 */
		private void parseJsonMulti(String strResult) {

			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// Only errorCode 1 counts as success; any other value sends message 0 and nothing
				// is added to the list.
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode != 1) {

					// 通知界面失败
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					return;
				} else {

					HashMap<String, String> map = new HashMap<String, String>();
					final ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();

					if (jsonObject != null) {

						// getJSONArray and each getString below throw JSONException when the key
						// is missing, so a single absent field fails the whole parse and sends
						// message 0.
						JSONArray jsonArray = jsonObject.getJSONArray("goodsNameList");

						map.put("imgurl", jsonObject.getString("imgUrl"));
						map.put("lon", jsonObject.getString("lon"));
						map.put("lat", jsonObject.getString("lat"));
						map.put("wineshopName", jsonObject.getString("wineshopName"));
						map.put("targetDate", jsonObject.getString("targetDate"));
						map.put("lengthStay", jsonObject.getString("lengthStay"));
						map.put("type", jsonObject.getString("type"));
						map.put("nowPrice", jsonObject.getString("nowPrice"));
						map.put("address", jsonObject.getString("address"));
						map.put("telephone", jsonObject.getString("telephone"));
						map.put("reserveName", jsonObject.getString("reserveName"));
						map.put("reserveCellphoneNumber", jsonObject.getString("reserveCellphoneNumber"));
						map.put("price", jsonObject.getString("price"));
						map.put("status", jsonObject.getString("status"));
						map.put("verificationCode", jsonObject.getString("verificationCode"));
						map.put("presetTime", jsonObject.getString("presetTime"));
						map.put("orderId", jsonObject.getString("orderId"));
						map.put("statusname", jsonObject.getString("statusName"));
						map.put("servePrice", jsonObject.getString("servePrice"));
						// The map holds only strings, so the goods array is stored as its JSON
						// text.
						map.put("goodsNameList", jsonArray.toString());
						page.add(map);

					}
					// The list is updated on the main thread. This Runnable is queued on the main
					// looper before message 1 below, and handler uses the same queue, so the list
					// is filled before getDate runs.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// 清空上一条搜索记录集合
							bookinglist.clear();
							bookinglist.addAll(page);
						}
					});
					// 通知界面
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (JSONException exception) {
				System.out.println("Jsons parse error !");
				exception.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * 连接服务器端采用Get方式进行连接 将查询的结果返回
		 * 
		 * @param requestUrl
		 * @return 返回查询的结果
		 */
		private String connServerForResult(String requestUrl) {
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 leaves strResult as "".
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
	 * Drives pull-to-refresh. The sleep runs off the main thread, and onPostExecute then starts a
	 * fresh request on the main thread.
	 */
	private class NewDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			BookingInformationListTask book = new BookingInformationListTask(lecode, id);
			book.execute();

			// Ends the refresh indicator right away, before the new request's result arrives.
			mListView.completeRefreshing();

			super.onPostExecute(result);
		}
	}

}
