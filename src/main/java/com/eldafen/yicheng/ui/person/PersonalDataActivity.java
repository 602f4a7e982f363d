/*
 * Loads another user's profile and post list from the server on a worker thread and shows them in
 * a list with a header. onCreate reads the user key from the intent and starts a
 * GetOthersInformation fetch. The worker downloads JSON and stores the profile strings in this
 * activity's fields. It then builds the post beans, queues a swap of personDataArrayList on the
 * main thread, and sends message 1 so the handler calls showList, which builds the adapter from
 * those fields. Any failure sends message 0, which shows a toast. onResume repeats the fetch once
 * each time PostBarActivity.startFinish is 1.
 */
package com.eldafen.yicheng.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListviewPersonalDataAdapter;
import com.eldafen.yicheng.bean.PersonalDataListBean;
import com.eldafen.yicheng.ui.PostBarActivity;
import com.eldafen.yicheng.ui.PostBarDetailActivity;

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

public class PersonalDataActivity extends Activity{
	private ListView list_player;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled only on the main thread,
	 * and item clicks index into it.
	 */
	ArrayList<PersonalDataListBean> personDataArrayList = new ArrayList<PersonalDataListBean>();
	private ListviewPersonalDataAdapter adapter;
	private Handler handler;
	private RelativeLayout back_btn;
	/**
	 * Defaults to "" but becomes null if the intent lacks the extra, so both cases are checked
	 * before any fetch.
	 */
	private String leCodeOrCellPhone = "";
	private String backgroundPictureURL;
	private String portrait;
	private String nickname;
	private String sex;
	private String age;
	private String area;
	private String personalizedSignature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// The handler must exist before any fetch starts, since the worker thread sends its
		// results to it; created here on the main thread, it dispatches there.
		createHandler();
		if(getIntent() != null){
			// 传过来用户名或手机号码
			leCodeOrCellPhone = getIntent().getStringExtra("leCodeOrCellPhone");
			
		}
		initView();
		// Page "1" is always requested; without a user key nothing is fetched and the list stays
		// empty.
		if(leCodeOrCellPhone != null && !leCodeOrCellPhone.equals("")){
			GetOthersInformation beerTask = new GetOthersInformation("getOthersInformation",leCodeOrCellPhone,"1");
			beerTask.execute();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//PostBarActivity 标记结束后重新加载数据
		if(PostBarActivity.startFinish == 1){
			// Resetting the flag before refetching makes the reload happen once per flag set, not
			// on every resume.
			PostBarActivity.startFinish = 0;
			if(leCodeOrCellPhone != null && !leCodeOrCellPhone.equals("")){
				GetOthersInformation beerTask = new GetOthersInformation("getOthersInformation",leCodeOrCellPhone,"1");
				beerTask.execute();
			}
		}
	}
	private void initView(){
		back_btn = (RelativeLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalDataActivity.this.finish();
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
		list_player = (ListView)findViewById(R.id.list_player);
		
	
	}
	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 0 means fetch or parse failure, 1 means data ready, 5 means refresh the current
				// adapter (sent by adapternotify).
				switch (msg.what) {
					case 0:
						Toast.makeText(PersonalDataActivity.this, "网络异常",
									   Toast.LENGTH_SHORT).show();
						break;
					case 1:
						showList();
						break;
					case 5:
						// Message 5 can arrive before the first showList, when no adapter exists
						// yet.
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	// 通知主线程改变adapter的值
	public void adapternotify() {
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}
	private void showList() {
		// Each load builds a fresh adapter from the profile fields as they are now and the shared
		// list.
		adapter = new ListviewPersonalDataAdapter(PersonalDataActivity.this,
				personDataArrayList,list_player,leCodeOrCellPhone,
				backgroundPictureURL,portrait,nickname,sex,age,area,personalizedSignature);
		list_player.setAdapter(adapter);
		
		list_player.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//position 是从1开始的因为上一个是header
				if (position > 0
						&& position - 1 < personDataArrayList
								.size()) {
					Intent it = new Intent(PersonalDataActivity.this,PostBarDetailActivity.class);
					it.putExtra("tid", personDataArrayList.get(position-1).getTid());
					startActivity(it);
				}
			}
		});
	}
	class GetOthersInformation implements Runnable {
		String url;
		public GetOthersInformation(String method,String leCodeOrCellPhone,String pageNum) {
			// The method name goes in as a bare query parameter right after '?'; method
			// getOthersInformation, key K and page 1 give
			// .../android.action?getOthersInformation&leCodeOrCellPhone=K&pageNum=1.
			url = Server.HOST + "/3H_Android_Service/android.action?"+method + "&leCodeOrCellPhone="+leCodeOrCellPhone+"&pageNum="+pageNum;
		}
		public void execute() {
			// Each execute starts a new thread; run does the network call and the parsing off the
			// main thread.
			Thread thread = new Thread(this);
			thread.start();
		}
		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		private void parseJsonMulti(String strResult) {
			try {
				// On a failed download connServerForResult returns "", which JSONObject rejects,
				// so network errors end in the catch below and send message 0.
				JSONObject jsonObject = new JSONObject(strResult);
				// Only errorCode 1 counts as success; any other value shows the error toast and
				// leaves the list unchanged.
				int errorType = (Integer) jsonObject.get("errorCode");
				if (errorType != 1) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					return;
				} else {
					// JSONObject.get throws when a key is absent, so each of these keys and
					// tiebaList must be present or the whole load ends with message 0. These
					// fields are written here on the worker thread and read by showList after
					// message 1.
					backgroundPictureURL = (String)jsonObject.get("backgroundPictureURL");
					portrait = (String)jsonObject.get("portrait");
					nickname = (String)jsonObject.get("nickname");
					sex = (String)jsonObject.get("sex");
					age = (String)jsonObject.get("age");
					area = (String)jsonObject.get("area");
					personalizedSignature = (String)jsonObject.get("personalizedSignature");
					JSONArray arrayadList = (JSONArray) jsonObject.get("tiebaList");

					// Items are gathered into a local list first so that the shared list is
					// touched only on the main thread.
					final ArrayList<PersonalDataListBean> page = new ArrayList<PersonalDataListBean>();
					if (arrayadList != null) {

						for (int i = 0; i < arrayadList.length(); i++) {
							PersonalDataListBean personaldatainfo = new PersonalDataListBean();
							JSONObject jsonObj = (JSONObject) arrayadList
									.opt(i);

							// Each key is optional per item; a missing one leaves that bean field
							// unset.
							if (jsonObj.has("id")) {
									String tid = jsonObj.getString("id")
											.toString();
									personaldatainfo.setTid(tid);
								}
							if (jsonObj.has("imageCompressList")) {
									
									JSONArray imageCompressList = (JSONArray) jsonObj
											.get("imageCompressList");
									// Only the first compressed image of a post is used as its
									// thumbnail URL.
									if (imageCompressList != null
											&& imageCompressList.length() > 0) {
										JSONObject jsonObjurl = (JSONObject) imageCompressList
												.opt(0);
										if (jsonObjurl.has("imageCompressURL")) {
											String url = jsonObjurl.getString("imageCompressURL");
											personaldatainfo.setUrl(url);
										}
									}
								}
								if (jsonObj.has("tiebaMessage")) {
									String content = jsonObj.getString("tiebaMessage");
									personaldatainfo.setContent(content);
								}
								if (jsonObj.has("time")) {
									String time = jsonObj.getString("time");
									personaldatainfo.setTime(time);
								}
								page.add(personaldatainfo);
						}
					}
					// The swap is queued on the main looper before message 1 is sent to the same
					// looper, so it runs first and showList sees the new items.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							personDataArrayList.clear();
							personDataArrayList.addAll(page);
						}
					});

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				handler.sendEmptyMessage(0);

			}
		}

		private String connServerForResult(String requestUrl) {
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200, or any exception, leaves the result as "".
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
