/*
 * Lets a user set a new password for a phone number in two steps: request an SMS verification
 * code, then submit the number, the new password and that code. onCreate builds the Handler before
 * the views so that every thread started by the listeners has a target. Each network call runs on
 * its own new thread and reports back only through numbered messages: 0 for network trouble, 2 for
 * a wrong code, 3 for success (which closes the screen) and 4 for a code sent. A YhCountTimer tied
 * to the code button and both input fields starts on every code request and is cancelled in
 * onDestroy.
 */
package com.eldafen.yicheng.ui.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.common.YhCountTimer;
import com.eldafen.yicheng.common.YhEditText;
import com.eldafen.yicheng.server.Server;

import java.net.URLEncoder;

public class PersonChangePasswordActivity extends Activity {
	private YhEditText phone,phone_password;
	private EditText register_code;
	private Button  back;
	private RelativeLayout regBtn;
	Handler handler;
	private Button identifycodeBtn;
	BaseApplication application;
	private YhCountTimer mcTimer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_changeword);
		createHandler();
		initData();
		initView();
		setListener();
		Utils.isNetworkAvailable(PersonChangePasswordActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from touching the code button after the screen is gone.
		if (mcTimer != null) {
			mcTimer.cancel();
		}
	}

	private void initView() {
		phone = (YhEditText) findViewById(R.id.phone);
		phone_password = (YhEditText) findViewById(R.id.phone_password);
		register_code = (EditText) findViewById(R.id.phone_password_validate);
		back = (Button) findViewById(R.id.title_btn_left);
		regBtn = (RelativeLayout) findViewById(R.id.phone_login);
		identifycodeBtn = (Button) findViewById(R.id.identifycode_btn);
		// Built once here; the code button listener restarts this same instance on each press.
		mcTimer= new YhCountTimer(identifycodeBtn,phone_password,phone);
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes not listed fall through without a toast; super.handleMessage still runs
				// afterwards.
				switch (msg.what) {

				case 0:
					Toast.makeText(PersonChangePasswordActivity.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(PersonChangePasswordActivity.this, "验证码输入错误。。。", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(PersonChangePasswordActivity.this, "恭喜你，密码更改成功", Toast.LENGTH_SHORT).show();
					PersonChangePasswordActivity.this.finish();
					break;
				case 4:
					Toast.makeText(PersonChangePasswordActivity.this, "验证码已下发，请注意查收。。。", Toast.LENGTH_SHORT).show();

					break;
				}
				super.handleMessage(msg);
			}

		};
	}
	private void initData() {

	}

	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonChangePasswordActivity.this.finish();
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is checked before the password, so when both are empty only the code
				// toast shows.
				if (register_code.getText().toString().trim().equals("") || register_code.getText().toString().trim() == null) {
					Toast.makeText(PersonChangePasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();

				} else if (phone_password.getText().toString().trim().equals("") || phone_password.getText().toString().trim() == null) {
					Toast.makeText(PersonChangePasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Only the password is URL-encoded; the phone number and the code
								// are appended exactly as typed. All three fields are read on the
								// worker thread when it runs, not at click time.
								String url = Server.HOST + "/3H_Android_Service/android.action?getForgetPassword&cellPhone=" + phone.getText().toString() + "&password="
										+ URLEncoder.encode(phone_password.getText().toString(), "UTF-8") + "&verificationCode=" + register_code.getText().toString();
								String errorcode = Server.getChangePassword(url, application);
								// Server replies map as follows: "1" to 3, "0" to 0 and "2" to 2.
								// Any other non-empty reply sends nothing, so the user sees no
								// toast. A null or empty reply is treated as a network error.
								if (!Utils.isNullOrEmpty(errorcode)) {
									if (errorcode.equals("1")) {
										Message msg = new Message();
										msg.what = 3;
										handler.sendMessage(msg);
									} else if (errorcode.equals("0")) {
										Message msg = new Message();
										msg.what = 0;
										handler.sendMessage(msg);
									}else if (errorcode.equals("2")) {
										Message msg = new Message();
										msg.what = 2;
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
				}

			}
		});

		identifycodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown starts before the number's format is checked, so it also runs when
				// the format toast is shown instead of a request.
				mcTimer.Start();
				if (Utils.isMobileNO(phone.getText().toString())) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String url = Server.HOST + "/3H_Android_Service/android.action?getVerificationCode&cellPhone=" + phone.getText().toString();
								Log.i("--------------", "---------url-----------" + url);
								// The verification code request goes through getRegister. A reply
								// of "1" becomes message 4; anything else, including a null or
								// empty reply, becomes message 0.
								String errorcode = Server.getRegister(url, application);
								Log.i("--------------", "---------verificationCodeThread-----------" + errorcode);
								if (!Utils.isNullOrEmpty(errorcode)) {
									if (errorcode.equals("1")) {
										Message msg = new Message();
										msg.what = 4;
										handler.sendMessage(msg);
									} else {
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
					Toast.makeText(PersonChangePasswordActivity.this, "手机格式输入有误，请检查。。。", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
