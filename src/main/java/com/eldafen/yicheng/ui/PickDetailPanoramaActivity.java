/*
 * Shows a panorama page loaded from the panoramicPath intent extra in a WebView with JavaScript
 * enabled. A back button finishes the activity, and a phone button opens UPhoneActivity with the
 * telNum extra passed on.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;

public class PickDetailPanoramaActivity extends Activity {
	private WebView mWebView;
	private String panoramicPath;
	private Button back;
	private String telNum;
	private Button phone_btn;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_detail_panorama);
		// When the extra is absent, panoramicPath stays null.
		if (getIntent().getStringExtra("panoramicPath") != null) {
			panoramicPath = getIntent()
					.getStringExtra("panoramicPath").toString();
		}
		telNum = getIntent().getStringExtra("telNum").toString();

		initView();
		webWork();
		Utils.isNetworkAvailable(this);
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.sale_webView);
		phone_btn = (Button) findViewById(R.id.phone_button);
		phone_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PickDetailPanoramaActivity.this,
						UPhoneActivity.class);
				// Passes the number received by this activity on to the phone screen unchanged.
				it.putExtra("telNum", telNum);
				startActivity(it);
			}
		});

		back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webWork() {
		mWebView.getSettings().setJavaScriptEnabled(true); // 打开JavaScript
		// Runs after initView because mWebView has to be looked up from the layout first.
		mWebView.loadUrl(panoramicPath);
	}
}
