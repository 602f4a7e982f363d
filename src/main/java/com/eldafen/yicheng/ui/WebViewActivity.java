/*
 * Shows a web page in an embedded WebView with JavaScript enabled, titled with the venue name. It
 * also offers a booking link that forwards the intent's extras to BookingActivity. onCreate reads
 * all extras into fields before initView builds the views, because both the title and the booking
 * handler read those fields.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.ui.booking.BookingActivity;

public class WebViewActivity extends Activity {

	private WebView pic_webview;
	private Button btn_back;
	private String url;
	private Context context;
	private TextView txt_title;
	private TextView sched;
	public String telephone = "";
	private String styles;
	private String ids;
	private String wineshopName;
	public int istyle = 0;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = this;
		this.setContentView(R.layout.activity_webview);

		url = this.getIntent().getStringExtra("url");
		if(this.getIntent()!=null){
			telephone = this.getIntent().getStringExtra("telephone");
			styles = this.getIntent().getStringExtra("styles");
			ids = this.getIntent().getStringExtra("ids");
			wineshopName = this.getIntent().getStringExtra("wineshopName");
			price = this.getIntent().getStringExtra("price");
		}
		initView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {
		pic_webview = (WebView) findViewById(R.id.pic_webview);
		txt_title = (TextView) findViewById(R.id.txt_title);
		sched = (TextView)findViewById(R.id.sched);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		txt_title.setText(wineshopName);
		WebSettings settings = pic_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		pic_webview.loadUrl(url);
		// 如果页面中链接，如果希望点击的时候还是在当前view中响应，则需要加入下面的代码.
		pic_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The link is loaded in this same view, and returning true tells the WebView the
				// navigation is already handled, so no other app is asked to open it.
				view.loadUrl(url);
				return true;
			}
		});

		// A null or empty price hides the booking link. Any other value leaves the link visible,
		// even though the price is not displayed here.
		if (price==null || price.equals("")) {
			sched.setVisibility(View.GONE);
		}
		// 预定
		sched.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewActivity.this,
						BookingActivity.class);
				// The page URL, styles, ids, telephone and name are forwarded, but price is not;
				// it only decides whether the link is shown.
				intent.putExtra("url", url);
				intent.putExtra("styles", styles);
				intent.putExtra("ids", ids);
				intent.putExtra("telephone", telephone);
				intent.putExtra("wineshopName", wineshopName);
				WebViewActivity.this.startActivity(intent);
			}
		});
		// 返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
