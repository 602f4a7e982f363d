/*
 * Logs a user in by mobile number and password. The login button checks the input on the UI
 * thread, then a worker thread calls the login service and, on success, also fetches the nickname.
 * The worker stores phone, leCode and name in fields before sending message 1. The handler then
 * writes them, with the logged-in flag, to the shared preferences that other screens read, and
 * closes. Register and forgot-password each open their own screen.
 */
package com.eldafen.yicheng.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.UserBean;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;

import java.net.URLEncoder;

/**
 * 登录
 */
public class PersonLoginActivity extends Activity {
	/**
	 * The same preference file and keys as PostBarSendActivity, where ISLOGIN equal to "1" marks a
	 * logged-in user.
	 */
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	public static final String LECODE = "LECODE";
	public static final String USERNAME = "USERNAME";

	private EditText et_phone, et_password;
	private Button back, loginBtn;
	private TextView register, forget;
	/**
	 * The worker thread writes these before it sends message 1, and the handler reads them after
	 * receiving it.
	 */
	private String phone, leCode, name;
	Handler handler;
	BaseApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) this.getApplication();
		setContentView(R.layout.activity_person_login);
		createHandler();
		initView();
		setListener();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.login_phone);
		et_password = (EditText) findViewById(R.id.login_password);
		back = (Button) findViewById(R.id.title_btn_left);
		loginBtn = (Button) findViewById(R.id.login_confirm);
		register = (TextView) findViewById(R.id.login_register);
		forget = (TextView) findViewById(R.id.login_forget);
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(PersonLoginActivity.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					SharedPreferences settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
					// commit writes synchronously, so the login is stored before this screen
					// finishes.
					settings.edit().putString(ISLOGIN, "1").putString(USER, phone).putString(LECODE, leCode)
							.putString(USERNAME, name).commit();
					Toast.makeText(PersonLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					PersonLoginActivity.this.finish();
					break;
				case 2:
					Toast.makeText(PersonLoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonLoginActivity.this.finish();
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonLoginActivity.this, PersonRegisterActivity.class));
			}
		});

		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonLoginActivity.this, PersonChangePasswordActivity.class));
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is trimmed, but the password is used as typed, so leading or trailing
				// spaces count.
				final String cellPhone = et_phone.getText().toString().trim();
				final String password = et_password.getText().toString();
				// For example, 13812345678 passes, while 12812345678 fails on its second digit.
				if (!Utils.isMobileNO(cellPhone)) {
					Toast.makeText(PersonLoginActivity.this, "手机格式输入有误，请检查。。。", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(PersonLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String url = Server.HOST + "/3H_Android_Service/android.action?getLogin&cellPhone="
										+ cellPhone + "&password=" + URLEncoder.encode(password, "UTF-8");
								String[] logins = Server.getLogin(url, application);
								Message msg = new Message();
								// logins[0] is the result code. Null or empty sends 0, "1" means
								// success, and anything else sends 2 for a wrong password.
								if (Utils.isNullOrEmpty(logins[0])) {
									msg.what = 0;
								} else if (logins[0].equals("1")) {
									phone = cellPhone;
									// A null leCode is stored as an empty string.
									leCode = logins[1] == null ? "" : logins[1];
									// A second request made on the same worker thread; getName
									// returns "" on failure, so the login still goes through.
									name = getName(cellPhone);
									msg.what = 1;
								} else {
									msg.what = 2;
								}
								// Any exception thrown before this line means no message is sent,
								// and the catch only prints the trace.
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

	// 取昵称，取不到时为空
	private String getName(String cellPhone) {
		// Returns "" both when the request throws and when the name is null, so a null userinfo
		// also ends in "". USERNAME is therefore never stored as null.
		try {
			String url = Server.HOST + "/3H_Android_Service/android.action"
					+ "?getPersonalSettings&leCodeOrCellPhone=" + cellPhone;
			UserBean userinfo = Server.getPersonalSettings(url, application);
			if (userinfo.getName() != null) {
				return userinfo.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
