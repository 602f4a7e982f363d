/*
 * Registers a new account by phone number in three server round trips. A TextWatcher checks each
 * complete 11-character number, the code button requests an SMS code, and the confirm button
 * submits the number, password and code. The check result is kept in cellphone_errorcode and gates
 * both buttons, so neither sends a request until a check has stored "1". Worker threads report
 * through the Handler: 0 for network trouble, 2 for already registered, 3 for registered (closing
 * with a slide animation) and 4 for a code sent. A 60-second TimeCount locks the code button
 * between requests and is cancelled in onDestroy.
 */
package com.eldafen.yicheng.ui.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.common.YhEditText;
import com.eldafen.yicheng.server.Server;

import java.net.URLEncoder;

public class PersonRegisterActivity extends Activity {
	private YhEditText et_mobilenumber,et_password;
	private EditText et_identifycode;
	private Button back;
	private Button regBtn;
	Handler handler;
	private Button identifycodeBtn;
	private TimeCount mcTimer;
	// Result of the phone number check: "1" free to register, "2" already registered, "0" network error
	public String cellphone_errorcode;
	BaseApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) this.getApplication();
		setContentView(R.layout.activity_person_register);
		// The handler exists before initView attaches the TextWatcher, so a check thread always
		// has a handler to post to.
		createHandler();
		initView();
		setListener();
		Utils.isNetworkAvailable(PersonRegisterActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mcTimer != null) {
			mcTimer.cancel();
		}
	}

	private void initView() {
		et_mobilenumber = (YhEditText) findViewById(R.id.phone);
		et_mobilenumber.addTextChangedListener(watcher_mobile);
		et_password = (YhEditText) findViewById(R.id.phone_password);
		et_identifycode = (EditText) findViewById(R.id.phone_verifycode);
		back = (Button) findViewById(R.id.title_btn_left);
		regBtn = (Button) findViewById(R.id.confirmBtn);
		identifycodeBtn = (Button) findViewById(R.id.identifycode_btn);
		// Counts 60000 ms in 1000 ms steps; onTick shows whole seconds left, so 59999 ms displays
		// as "59".
		mcTimer = new TimeCount(60000, 1000);

	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					Toast.makeText(PersonRegisterActivity.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(PersonRegisterActivity.this, "该号码已经注册。。。", Toast.LENGTH_SHORT).show();
					// Set here on the main thread when the check reports the number is taken; the
					// value "1" is instead set directly by the check thread.
					cellphone_errorcode = "2";
					break;
				case 3:
					Toast.makeText(PersonRegisterActivity.this, "恭喜你，你已注册成功", Toast.LENGTH_SHORT).show();
					// finish comes before overridePendingTransition so the closing screen uses the
					// slide animations.
					PersonRegisterActivity.this.finish();
					overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
					break;
				case 4:
					Toast.makeText(PersonRegisterActivity.this, "验证码已下发，请注意查收。。。", Toast.LENGTH_SHORT).show();

					break;
				}
				super.handleMessage(msg);
			}	
			
		};
	}

	// Countdown shown on the verification code button while it is disabled
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			identifycodeBtn.setText("重新获取");
			identifycodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick and restored only in onFinish, so the button
			// stays locked for the whole 60 seconds.
			identifycodeBtn.setClickable(false);
			identifycodeBtn.setText(millisUntilFinished / 1000 + "");
		}
	}

	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonRegisterActivity.this.finish();
				overridePendingTransition(R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});

		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is validated before the password, so when both are empty only the code
				// toast appears.
				if (et_identifycode.getText().toString().trim().equals("") || et_identifycode.getText().toString().trim() == null) {
					Toast.makeText(PersonRegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (et_password.getText().toString().trim().equals("") || et_password.getText().toString().trim() == null) {
					Toast.makeText(PersonRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Submits only after the watcher has stored "1" for the number. A null value
					// means no complete number has been checked yet, and then the click does
					// nothing.
					if (cellphone_errorcode != null && cellphone_errorcode.equals("1")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Only the password is URL-encoded; the number and the code
									// are read from the fields on the worker thread and appended
									// as typed.
									String url = Server.HOST + "/3H_Android_Service/android.action?getRegister&cellPhone="
											+ et_mobilenumber.getText().toString() + "&password=" + URLEncoder.encode(et_password.getText().toString(), "UTF-8") + "&verificationCode="
											+ et_identifycode.getText().toString();
									String errorcode = Server.getRegister(url, application);
									// Here any non-empty reply other than "1" is shown as a
									// network error, unlike the number check, which treats "2"
									// separately.
									if (!Utils.isNullOrEmpty(errorcode)) {
										if (errorcode.equals("1")) {
											Message msg = new Message();
											msg.what = 3;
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
					} else if (cellphone_errorcode != null && cellphone_errorcode.equals("2")) {
						Toast.makeText(PersonRegisterActivity.this, "该号码已经注册。。。", Toast.LENGTH_SHORT).show();
					} else if (cellphone_errorcode != null && cellphone_errorcode.equals("0")) {
						Toast.makeText(PersonRegisterActivity.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		identifycodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isMobileNO(et_mobilenumber.getText().toString())) {
					// A valid format alone is not enough: the request goes out only when the last
					// check stored "1". For "2" or "0" a toast repeats the stored result instead.
					if (cellphone_errorcode != null && cellphone_errorcode.equals("1")) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									String url = Server.HOST + "/3H_Android_Service/android.action?getVerificationCode&cellPhone="
											+ et_mobilenumber.getText().toString();
									Log.i("--------------", "---------url-----------" + url);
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
					} else if (cellphone_errorcode != null && cellphone_errorcode.equals("2")) {
						Toast.makeText(PersonRegisterActivity.this, "该号码已经注册。。。", Toast.LENGTH_SHORT).show();
					} else if (cellphone_errorcode != null && cellphone_errorcode.equals("0")) {
						Toast.makeText(PersonRegisterActivity.this, "网络异常。。。", Toast.LENGTH_SHORT).show();
					}
					// The countdown starts for any number with a valid format, even when no
					// request was sent because the check result was missing or negative.
					mcTimer.start();
				} else {
					Toast.makeText(PersonRegisterActivity.this, "手机格式输入有误，请检查。。。", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	// Checks with the server whether a complete phone number is still free to register
	private TextWatcher watcher_mobile = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires only when the text is exactly 11 characters long, for example on typing the
			// last digit. Shorter or longer text leaves cellphone_errorcode as the previous check
			// left it.
			if (s.length() == 11) {
				if (Utils.isMobileNO(s.toString())) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The number is read from the field when the thread runs, not
								// taken from s.
								String url = Server.HOST + "/3H_Android_Service/android.action?getVerificationCellPhone&cellPhone="
										+ et_mobilenumber.getText().toString();
								Log.i("--------------", "---------url-----------" + url);
								String errorcode = Server.getRegister(url, application);
								Log.i("--------------", "---------verificationCodeThread-----------" + errorcode);
								if (!Utils.isNullOrEmpty(errorcode)) {
									if (errorcode.equals("1")) {
										// Stored without a message, so a free number gives no
										// toast. "2" goes through the handler, which also stores
										// it, and any other reply only shows the network toast.
										cellphone_errorcode = "1";
									} else if (errorcode.equals("2")) {
										Message msg = new Message();
										msg.what = 2;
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
					Toast.makeText(PersonRegisterActivity.this, "手机格式输入有误，请检查。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Only onTextChanged does any work; this callback and afterTextChanged are empty.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
