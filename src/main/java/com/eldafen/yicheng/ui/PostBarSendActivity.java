/*
 * Lets a logged-in user post a title and content to the board given by the extra "id". On each
 * tap, send reads the login flag from shared preferences and opens the login screen if it is not
 * set. It rejects blank content; otherwise a worker thread builds the request and hands the
 * server's code to the handler. On success the handler toasts, sets PostBarActivity.startFinish to
 * 1 and closes. The preference names match PersonLoginActivity's, which writes the values read
 * here.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;

import java.net.URLEncoder;

/**
 * 发帖
 */
public class PostBarSendActivity extends Activity {
	/**
	 * These are the same file and keys as in PersonLoginActivity, so a login stored there is
	 * visible here.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";

	private SharedPreferences settings;
	private EditText et_title, et_content;
	private Button back, sendBtn;
	/**
	 * Stays empty when no id extra is given, and is then sent as an empty id.
	 */
	private String id = "";
	private Handler handler;
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postbar_send);
		application = (BaseApplication) getApplication();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}
		createHandler();
		et_title = (EditText) findViewById(R.id.send_title);
		et_content = (EditText) findViewById(R.id.send_content);
		back = (Button) findViewById(R.id.title_btn_left);
		sendBtn = (Button) findViewById(R.id.send_btn);
		setListener();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The worker sends 0 for any code other than "1", including an empty one, so
				// server refusals also show the network toast.
				case 0:
					Toast.makeText(PostBarSendActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(PostBarSendActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					// The flag is set before finish, so it is already in place when this screen
					// closes.
					PostBarActivity.startFinish = 1;
					finish();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the close uses the guide slide animations instead
				// of the default transition.
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences are read on every tap, so a login made through the screen opened
				// below takes effect without reopening this one.
				final String user = settings.getString(USER, "");
				final String title = et_title.getText().toString();
				final String content = et_content.getText().toString();
				// Only the exact string "1" counts as logged in. The default empty string opens
				// the login screen with type "1".
				if (!settings.getString(ISLOGIN, "").equals("1")) {
					Intent it = new Intent(PostBarSendActivity.this, PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				} else if (content.trim().length() == 0) {
					Toast.makeText(PostBarSendActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {
						public void run() {
							// Any exception here skips sendMessage, and the catch only prints the
							// trace.
							try {
								// Title and content are URL-encoded as UTF-8, while user and id
								// are inserted as stored.
								String url = Server.HOST + "/3H_Android_Service/android.action?getSendTieba&leCodeOrCellPhone="
										+ user + "&id=" + id + "&title=" + URLEncoder.encode(title, "UTF-8")
										+ "&tiebaMessage=" + URLEncoder.encode(content, "UTF-8");
								String errorcode = Server.getSendTieba(url, application);
								Message msg = new Message();
								msg.what = !Utils.isNullOrEmpty(errorcode) && errorcode.equals("1") ? 1 : 0;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
	}
}
