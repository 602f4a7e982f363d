/*
 * Shows a place's detail page in a WebView and lets a logged-in user post a reply to it. The page
 * URL, id, type, coordinates and reply count come from intent extras. Login state and the user key
 * are read from preferences in onCreate and again in onResume. Tapping the reply bar opens the
 * input box only when ISLOGIN is "1"; otherwise it opens the login screen. Sending encodes the
 * text, builds a request URL and calls Server.getMembersChat on a worker thread, after which the
 * handler either closes the input box (message 1) or shows a toast (message 0).
 */
package com.eldafen.yicheng.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.BDMapActivity;
import com.eldafen.yicheng.ui.ReplyListActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityFindList extends Activity{
	private Button back;
	private WebView webView1;
	private TextView title;
	private ImageView btn_reply;
	private ImageView img_address;
	private SharedPreferences settings;
	/**
	 * Preferences file and keys read here; ISLOGIN must hold "1" for replying, and USER is sent as
	 * leCodeOrCellPhone.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	private String islogin = "";
	private String user = "";
	private String id = "";
	/**
	 * Starts as the page URL from the intent and is loaded in initView; posting a reply overwrites
	 * it with the request URL.
	 */
	private String url = "";
	private String evaluateCount = "";
	private String lon = "";
	private String lat = "";
	/**
	 * A value of "2" selects the food title and anything else the hotel title; it is also sent
	 * with replies and to the reply list.
	 */
	private String type = "";
	private ImageView to_reply_img;
	private EditText reply_text_content;
	private ImageView close_reply;
	private ImageButton commit_reply;
	private RelativeLayout commit_layout;
	private BaseApplication application;
	private Handler handler;
	private RelativeLayout layout_reply;
	private TextView txt_reply;
	public String findName = "";
	public String findAddress = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddetailweb);
		application = (BaseApplication) getApplication();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		// Created before the views and listeners because the reply thread sends its result to it.
		createHandler();
		if(getIntent() != null){
			// Each extra is copied only when present, so a missing one keeps its "" default
			// instead of becoming null.
			if(getIntent().getStringExtra("id") != null){
				id = getIntent().getStringExtra("id").toString();
			}
			if(getIntent().getStringExtra("url") != null){
				url = getIntent().getStringExtra("url").toString();
			}
			if(getIntent().getStringExtra("evaluateCount") != null){
				evaluateCount = getIntent().getStringExtra("evaluateCount").toString();
			}
			if(getIntent().getStringExtra("lon") != null){
				lon = getIntent().getStringExtra("lon").toString();
			}
			if(getIntent().getStringExtra("lat") != null){
				lat = getIntent().getStringExtra("lat").toString();
			}
			if(getIntent().getStringExtra("type") != null){
				type = getIntent().getStringExtra("type").toString();
			}
			
		}
		Utils.isNetworkAvailable(this);
		// initView must run first, because setClickListener attaches to the views it looks up.
		initView();
		//点击事件
		setClickListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		// Re-read so that, after the user logs in on PersonLoginActivity and returns, the reply
		// box can open without recreating this screen.
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
	}
	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 0 means the post failed and 1 means it was accepted.
				switch (msg.what) {
					case 0:
						Toast.makeText(ActivityFindList.this, "网络异常",
									   Toast.LENGTH_SHORT).show();
						break;
					case 1:
						//发表成功
						//取消输入键盘
						commit_layout.setVisibility(View.GONE);
						layout_reply.setVisibility(View.VISIBLE);
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(im != null){
							im.hideSoftInputFromWindow(reply_text_content.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Clearing the text keeps the next reply from starting with the old one.
						reply_text_content.setText("");
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void setClickListener(){
		img_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//地图
				Intent intent=new Intent(ActivityFindList.this, BDMapActivity.class);
				intent.putExtra("lon",lon);
				intent.putExtra("lat",lat);
				startActivity(intent); 
			}
		});
		to_reply_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已登录则显示回复输入框，否则跳到登录
				if(islogin != null && islogin.equals("1")){
					layout_reply.setVisibility(View.GONE);
					commit_layout.setVisibility(View.VISIBLE);
					
				}else{
					Intent it = new Intent(ActivityFindList.this,PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}
			}
		});
		btn_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ActivityFindList.this,ReplyListActivity.class);
				it.putExtra("id", id);
				it.putExtra("type", type);
				startActivity(it);
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
		close_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit_layout.setVisibility(View.GONE);
				layout_reply.setVisibility(View.VISIBLE);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(reply_text_content.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		commit_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = reply_text_content.getText().toString();
				System.out.println("edit.get的内容 = " + content);
				// Empty text shows a toast and sends nothing; the text is not trimmed, so
				// whitespace-only text is sent.
				if(content.length() > 0){
					String encodedContent = content;
					try {
						// Encoding keeps spaces and symbols from breaking the query, so "a b&c"
						// becomes "a+b%26c". If UTF-8 were unsupported, the raw text would be
						// sent.
						encodedContent = URLEncoder.encode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The request name goes in as a bare parameter after '?', followed by the user
					// key, place id, type and encoded text.
					url = Server.HOST + "/3H_Android_Service/android.action?getEvaluate" + "&leCodeOrCellPhone=" + user + "&id=" + id
							+ "&type=" + type + "&evaluateContent=" + encodedContent;
					new Thread(new Runnable() {
						public void run() {
							try {
								// A result of "1" sends message 1, and any other value, including
								// empty or null, sends message 0. An exception only prints its
								// trace, so no message is sent and the input box stays open.
								String errorcode = Server.getMembersChat(url, application);
								if (!Utils.isNullOrEmpty(errorcode)) {
									if(errorcode.equals("1")){
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}else{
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
				}else{
					Toast.makeText(ActivityFindList.this, "不能发送空消息",Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView1 != null) {
			    // The WebView is destroyed when the screen closes and the field is nulled so that
			    // later code sees no view.
			    webView1.destroy();  
			    webView1 = null;  
			    System.gc();
		}
	}
	private void initView(){
		webView1 = (WebView) findViewById(R.id.webView1);
		// JavaScript is enabled before loading so the page's scripts run.
		webView1.getSettings().setJavaScriptEnabled(true);
        webView1.loadUrl(url);  
		title = (TextView)findViewById(R.id.title);
		img_address = (ImageView)findViewById(R.id.img_address);
		layout_reply = (RelativeLayout)findViewById(R.id.layout_reply);
		to_reply_img = (ImageView)findViewById(R.id.to_reply_img);
		btn_reply = (ImageView) findViewById(R.id.btn_reply);
		txt_reply = (TextView)findViewById(R.id.txt_reply);
		// Shows the reply count that was passed in the intent.
		txt_reply.setText(evaluateCount);
		if(type != null && type.equals("2")){
			//美 食
			title.setText("美食详细");
		}else{
			title.setText("酒店详细");
		}
		
		commit_layout = (RelativeLayout)findViewById(R.id.commit_layout);
		close_reply = (ImageView)findViewById(R.id.close_reply);
		commit_reply = (ImageButton)findViewById(R.id.commit_reply);
		reply_text_content = (EditText)findViewById(R.id.reply_text_content);
		back = (Button)findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.guide_slide_in,R.anim.guide_slide_out);
			}
		});
	}
}
