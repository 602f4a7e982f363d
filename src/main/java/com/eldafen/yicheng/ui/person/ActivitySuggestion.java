/*
 * Collects a free-text opinion, sends it to the feedback endpoint on a background thread, and
 * reports the result on the main thread. onCreate reads the optional "id" and "leCodeOrCellPhone"
 * extras, wires the views, prepares a worker thread and builds the Handler. The confirm button
 * builds the URL and a fresh worker before starting it. The worker turns the server's reply into
 * message 1, which shows a thank-you toast and closes the screen, or message 0, which shows an
 * error toast.
 */
package com.eldafen.yicheng.ui.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldafen.yicheng.BaseActivity;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivitySuggestion extends BaseActivity {
	public String url;
	public String id = "";
	private String leCodeOrCellPhone = "";
	private Button back;
	BaseApplication application;
	private Button sure;
	private EditText edittext;
	/**
	 * Replaced before each start because a Java Thread can be started only once; starting the same
	 * instance again throws IllegalThreadStateException.
	 */
	private Thread jionThread;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servier);
		application = (BaseApplication) this.getApplication();
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");

		}
		if (getIntent() != null) {
			leCodeOrCellPhone = getIntent().getStringExtra("leCodeOrCellPhone");

		}
		Utils.isNetworkAvailable(ActivitySuggestion.this);
		initView();
		initData();
		// The handler can be built after initData because the worker only runs after a confirm
		// click.
		createHandler();

	}

	private void initView() {
		edittext = (EditText) findViewById(R.id.suggestion_editText);

		sure = (Button) findViewById(R.id.sureButton);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected by the trim check, but the untrimmed text is
				// what gets sent.
				if (edittext.getText() == null || edittext.getText().toString().trim().equals("")) {
					Toast.makeText(ActivitySuggestion.this, "请输入您宝贵的意见", Toast.LENGTH_SHORT).show();
				} else {
					String opinion = edittext.getText().toString();
					try {
						// If UTF-8 were unsupported, the opinion would stay unencoded and go into
						// the query string as typed.
						opinion = URLEncoder.encode(opinion, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					url = Server.HOST + "/3H_Android_Service/android.action?getFeedback&leCodeOrCellPhone=" + user + "&opinion="
							+ opinion;
					Log.i("--------------", "---------aaaurlaaa-----------" + url);
					// Rebuilding the worker here means a second confirm, for example after an
					// error toast, starts a new thread instead of the finished one.
					initData();
					jionThread.start();
				}
			}
		});

		back = (Button) findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySuggestion.this.finish();
			}
		});
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					Toast.makeText(ActivitySuggestion.this, "反馈错误", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(ActivitySuggestion.this, "发送成功，感谢您的支持", Toast.LENGTH_SHORT).show();
					// finish closes the screen once the success toast is queued.
					finish();
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	// Prepares the background thread that submits the feedback; each confirm prepares a new one
	private void initData() {
		jionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Only the exact reply "1" counts as success; any other non-empty reply, and a
					// null or empty one, sends 0. An exception is only printed, so no toast
					// appears.
					String errorcode = Server.getFeedback(url, application);
					if (!Utils.isNullOrEmpty(errorcode)) {
						if (errorcode.equals("1")) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
