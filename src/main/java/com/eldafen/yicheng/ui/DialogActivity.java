/*
 * Shows a titleless dialog layout with two buttons: the positive one opens ImageShow with the "id"
 * extra, and the negative one hands the "panoramicPath" URL to whatever app handles ACTION_VIEW.
 * Both buttons play the guide slide animations and close the dialog.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;

//自定义对话框
public class DialogActivity extends Activity {

	private Button img_btn, quanjing_btn;
	private String id, url;

	/**
	 * Both values start empty, so a missing extra leaves "" rather than null.
	 */
	public DialogActivity() {
		id = "";
		url = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_normal_layout);
		Utils.isNetworkAvailable(this);

		createHandler();
		initView();
		setListener();
		// Extras are read after the listeners are set; this works because they are only used when
		// a button is clicked.
		if (this.getIntent().getStringExtra("id") != null) {
			id = this.getIntent().getStringExtra("id");
		}
		if (this.getIntent().getStringExtra("panoramicPath") != null) {
			url = this.getIntent().getStringExtra("panoramicPath");
		}

	}

	private void setListener() {
		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(DialogActivity.this, ImageShow.class);
				it.putExtra("id", id);
				startActivity(it);
				DialogActivity.this.overridePendingTransition(
						R.anim.guide_slide_in, R.anim.guide_slide_out);
				DialogActivity.this.finish();
			}
		});

		quanjing_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				DialogActivity.this.overridePendingTransition(
						R.anim.guide_slide_in, R.anim.guide_slide_out);
				DialogActivity.this.finish();

			}
		});
	}

	private void initView() {
		img_btn = (Button) findViewById(R.id.positiveButton);
		quanjing_btn = (Button) findViewById(R.id.negativeButton);
	}

	private void createHandler() {

	}

	/**
	 * Any touch that reaches the activity, meaning one no view consumed, closes the dialog;
	 * returning true marks it handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

}
