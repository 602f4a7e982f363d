/*
 * Lists the comments for one item, identified by the id and type intent extras, and lets a
 * logged-in user post a new comment. EvaluateListTask fetches page 1 on a background thread and
 * parses the JSON. It then swaps the rows into evaluateArrayList on the main looper and sends
 * message 8, so the handler builds the adapter. Posting a comment runs on its own thread and
 * reports back through message 1 or 0. Login state comes from SharedPreferences and is reread in
 * onResume, so returning from the login screen enables replying.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.EvaluateListAdapter;
import com.eldafen.yicheng.bean.EvaluateListBean;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.view.DropDownToRefreshListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 
 * 
 * 评论列表
 * 
 */
public class ReplyListActivity extends Activity {

	private Button btn_back;
	// 列表数据
	private ArrayList<EvaluateListBean> evaluateArrayList = new ArrayList<EvaluateListBean>();
	// 列表控件
	private DropDownToRefreshListView list_player;
	// 列表适配
	private EvaluateListAdapter adapter;
	private ImageView to_reply_img, close_reply;
	private ImageButton commit_reply;
	private EditText reply_text_content;
	private RelativeLayout commit_layout;
	private BaseApplication application;

	private SharedPreferences settings;
	/**
	 * islogin equal to "1" marks a logged-in user; user is sent as leCodeOrCellPhone when a
	 * comment is posted.
	 */
	private String islogin = "", user = "", id = "", url = "", type = "";
	private Handler handler;
	/**
	 * Preference file and keys for the login state; this class only reads them.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_list);

		if (getIntent() != null) {
			if (getIntent().getStringExtra("id") != null) {
				id = getIntent().getStringExtra("id").toString();
			}
			if (getIntent().getStringExtra("type") != null) {
				type = getIntent().getStringExtra("type").toString();
			}
		}

		application = (BaseApplication) this.getApplication();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");

		// The handler must exist before the task starts, because the task's thread sends messages
		// to it. Since onCreate runs on the main thread, those messages wait until it returns, so
		// initView has set the views by the time showList runs.
		createHandler();
		EvaluateListTask beerTask = new EvaluateListTask("getEvaluateList", id,
				type, "1");
		beerTask.execute();

		initView();
		setClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a login completed in PersonLoginActivity takes effect without
		// restarting this screen.
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 0 shows the network error toast, 1 means a comment was posted, 5
				// refreshes the adapter, and 8 means the list has loaded.
				switch (msg.what) {
				case 0: // 网络异常
					Toast.makeText(ReplyListActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
					break;
				case 1: // 评论发送成功
					// Closes the reply box, hides the keyboard and clears the text, so the next
					// comment starts empty.
					commit_layout.setVisibility(View.GONE);
					to_reply_img.setVisibility(View.VISIBLE);

					// 把显示键盘隐藏
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(reply_text_content
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					reply_text_content.setText("");
					break;
				case 5:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				case 8:
					// Builds a new adapter on every load, including reloads started by
					// pull-to-refresh.
					showList();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 数据更新
	 */
	public void adapternotify() {
		// Can be called from any thread; it routes notifyDataSetChanged onto the main thread
		// through message 5.
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		list_player = (DropDownToRefreshListView) this
				.findViewById(R.id.list_player);

		to_reply_img = (ImageView) this.findViewById(R.id.to_reply_img);
		commit_layout = (RelativeLayout) this.findViewById(R.id.commit_layout);
		close_reply = (ImageView) this.findViewById(R.id.close_reply);
		commit_reply = (ImageButton) this.findViewById(R.id.commit_reply);
		reply_text_content = (EditText) this.findViewById(R.id.reply_text_content);
	}

	private void showList() {

		// The adapter also receives type, id and the list view itself.
		adapter = new EvaluateListAdapter(ReplyListActivity.this,
				evaluateArrayList, type, id, list_player);
		list_player.setAdapter(adapter);

		list_player
				.setOnRefreshListener(new DropDownToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Do work to refresh the list here.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								list_player.onRefreshComplete();
								EvaluateListTask beerTask = new EvaluateListTask(
										"getEvaluateList", id, type, "1");
								beerTask.execute();
							}
						}, 1000);
					}
				});
	}

	/**
	 * 设置控件监听
	 */
	private void setClickListener() {

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		to_reply_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the stored value "1" opens the reply box. Anything else, including an empty
				// string, opens the login screen with type "1".
				if (islogin != null && islogin.equals("1")) {
					to_reply_img.setVisibility(View.GONE);
					commit_layout.setVisibility(View.VISIBLE);
				} else {
					Intent it = new Intent(ReplyListActivity.this,
							PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}
			}
		});

		close_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit_layout.setVisibility(View.GONE);
				to_reply_img.setVisibility(View.VISIBLE);
			}
		});

		commit_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = reply_text_content.getText().toString();
				System.out.println("edit.get的内容 = " + content);

				// Empty text only shows a toast, and nothing is sent.
				if (content.length() > 0) {
					// Every query value goes through encodeParam, so spaces, & or non-ASCII text
					// in the comment stay inside their own parameter.
					url = Server.HOST + "/3H_Android_Service/android.action?getEvaluate&leCodeOrCellPhone="
							+ encodeParam(user) + "&id=" + encodeParam(id)
							+ "&type=" + encodeParam(type) + "&evaluateContent="
							+ encodeParam(content);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String errorcode = Server.getMembersChat(url,
										application);
								if (!Utils.isNullOrEmpty(errorcode)) {
									// Only the code "1" means success. Any other code, or an empty
									// result, shows the network error toast. An exception is only
									// printed, and no message is sent.
									if (errorcode.equals("1")) {
										// 发送成功
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// 发送失败
										Message msg = new Message();
										msg.what = 0;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Toast.makeText(ReplyListActivity.this, "不能发送空消息",
							Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * URL-encodes a value as UTF-8; for example, "a b&c" becomes "a+b%26c". A null value becomes
	 * the text "null", and the raw text is returned if UTF-8 encoding throws.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Fetches one page of comments for a method, id and type. The URL is built once in the
	 * constructor, and execute runs the task on a new thread.
	 */
	class EvaluateListTask implements Runnable {

		String url;

		public EvaluateListTask(String method, String id, String type,
				String pageNum) {
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + encodeParam(id) + "&type=" + encodeParam(type)
					+ "&pageNum=" + encodeParam(pageNum);
			Log.i("---------------------", "----------------url-----------"
					+ url);
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// Runs entirely off the main thread; only the list swap and the handler messages reach
			// the UI.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				// An empty body from connServerForResult makes this constructor throw
				// JSONException, which is caught below. No message is sent in that case, and the
				// list stays as it was.
				JSONObject jsonObject = new JSONObject(strResult);
				// errorCode must be an integer; any value other than 1 sends message 0.
				if ((Integer) jsonObject.get("errorCode") != 1) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("evaluateList");

					final ArrayList<EvaluateListBean> page = new ArrayList<EvaluateListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							EvaluateListBean evaluateinfo = new EvaluateListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);

							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id").toString();
								evaluateinfo.setId(id);
							}
							if (jsonObj.getString("nickname") != null) {
								String nickname = jsonObj.getString("nickname")
										.toString();
								evaluateinfo.setNickname(nickname);
							}
							if (jsonObj.getString("content") != null) {
								String content = jsonObj.getString("content");
								evaluateinfo.setContent(content);
							}
							if (jsonObj.getString("portrait") != null) {
								String portrait = jsonObj.getString("portrait");
								evaluateinfo.setPortrait(portrait);
							}
							if (jsonObj.getString("time") != null) {
								String time = jsonObj.getString("time");
								evaluateinfo.setTime(time);
							}
							if (jsonObj.getString("lightenCount") != null) {
								String lightenCount = jsonObj
										.getString("lightenCount");
								evaluateinfo.setLightenCount(lightenCount);
							}

							page.add(evaluateinfo);
						}
					}
					// The swap is posted to the main looper before message 8 goes to the
					// main-thread handler, so it runs first and showList sees the new rows.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// An empty page keeps the current rows. For example, a reload that
							// returns zero comments leaves the old list on screen.
							if (page.size() > 0) {
								evaluateArrayList.clear();
							}
							evaluateArrayList.addAll(page);
						}
					});

					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		private String connServerForResult(String requestUrl) {
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// Any status other than HTTP 200, or an I/O failure, returns the empty string.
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
