/*
 * Drives a room-booking form. It reads login details from shared preferences and the phone number,
 * room types and room ids from the launching intent. The user picks a room type, takes a stay
 * period from a calendar screen and optional personal services from a service list, requests an
 * SMS verification code and submits the reservation. Network calls run on plain background threads
 * and report back by posting integer codes to the handler built in onCreate, which shows toasts or
 * the confirmation dialog on the UI thread. istyle indexes styles and ids in parallel and is
 * shared by the room-type dialog, the calendar button and the submit button.
 */
package com.eldafen.yicheng.ui.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.ClassificationService;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.common.YhEditText;
import com.eldafen.yicheng.fragment.LeftAcivityFragment;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.CalendarActivity;
import com.eldafen.yicheng.ui.UPhoneActivity;
import com.eldafen.yicheng.ui.service.PersonalityServiceActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends Activity {
	private YhEditText et_mobilenumber;
	private YhEditText et_name;
	private EditText et_date;
	private EditText et_identifycode;
	private Button regBtn, back;

	private LinearLayout booking_layout_middle3;
	private Button identifycodeBtn;
	/**
	 * Check-in and check-out dates in the dashed form returned by the calendar screen; the submit
	 * path strips the dashes from inday before sending it.
	 */
	String inday;
	String outday;
	private TextView sum;
	private TextView tv_sum;
	private TextView booking_room_select;
	/**
	 * Copy of dateNum taken at submit time and sent as the lengthStay parameter.
	 */
	private String selectview_number;
	private String Sum;
	private TimeCount mcTimer;
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	public static final String USERNAME = "USERNAME";
	/** 保存乐店编码 */
	public static final String LECODE = "LECODE";
	/**
	 * Index of the chosen room type into styles and ids. It starts at 0 to match styles[0], which
	 * initView shows as the default.
	 */
	public int istyle = 0;
	/**
	 * Keeps the last chosen index so the room-type dialog reopens with that item checked.
	 */
	private RadioOnClick1 OnClick1 = new RadioOnClick1(0);
	private String versionStr = "";
	private Context context;
	SharedPreferences sp;
	private String appenv; // 系统参数
	/**
	 * Number of days chosen on the calendar screen, kept as the string it returns under
	 * "selectview_daynumber".
	 */
	private String dateNum;

	Handler handler;
	private String s_date = "";// 当前时间
	private String in_date = "";
	private String out_date = "";
	private int s_day = 1;
	private String islogin = "";
	private String style;
	/**
	 * Filled only when the intent carries String arrays; otherwise the single style and id strings
	 * are used.
	 */
	private String[] styles;
	private String[] ids;
	private String id;
	BaseApplication application;

	private ImageView selectview_plus;
	private ImageView selectview_minus;
	private TextView personalservice;// 个性化服务名称
	private TextView serviceprice;// 个性化服务价格
	/**
	 * Services chosen on the service page. It is sent back to that page when reopened and replaced
	 * by each result it returns.
	 */
	ArrayList<ClassificationService> dataList = new ArrayList<ClassificationService>();
	private Button phoneBtn;// 电话按钮
	/** 电话号码 */
	public String telephone = "";
	private Button dateBtn;
	private Button choosebutton;
	/** 男女姓名 */
	private String[] textname;
	private String goodsid;
	/**
	 * Selected person ids, each followed by "_". For example "12_15_" becomes "12_15" on submit
	 * after the last character is trimmed.
	 */
	private String goodsids;
	private String service;
	private List<int[]> listids;
	private List<String> listnames;
	/** 个性化服务总价 */
	private double prices;
	private EditText booking_outday;
	private SharedPreferences settings;
	private String user = "";
	private String username = "";
	private String lecode = "";
	/** 菜单商家名 */
	private String wineshopName;

	@Override
	/** 创建 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) getApplication();
		setContentView(R.layout.activity_booking);
		context = this;
		sp = getSharedPreferences("date", MODE_PRIVATE);
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		// A stored value of "1" makes initView prefill the phone and name fields from USER and
		// USERNAME.
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		username = settings.getString(USERNAME, "");
		lecode = settings.getString(LECODE, "");
		if (getIntent() != null) {
			telephone = getIntent().getStringExtra("telephone");
			// The "styles" and "ids" extras may each be either a String[] or a single String, so
			// the array form is tried first and the string form is read when it is absent.
			if (getIntent().getStringArrayExtra("styles") == null) {
				style = getIntent().getStringExtra("styles");
			} else {
				styles = getIntent().getStringArrayExtra("styles");
			}
			if (getIntent().getStringArrayExtra("ids") == null) {
				id = getIntent().getStringExtra("ids");
			} else {
				ids = getIntent().getStringArrayExtra("ids");
			}
			// 菜单商家名wineshopName
			wineshopName = getIntent().getStringExtra("wineshopName");
		}
		Utils.isNetworkAvailable(this);
		// The handler must exist before initView and setListener, because the listeners and
		// background threads they set up post to it.
		createHandler();
		initView();
		setListener();
	}

	/** 界面销毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mcTimer != null)
			mcTimer.cancel();
	}

	/** 初始化页面 */
	@SuppressLint("SimpleDateFormat")
	private void initView() {
		et_mobilenumber = (YhEditText) findViewById(R.id.booking_phone);
		et_name = (YhEditText) findViewById(R.id.booking_name);
		et_identifycode = (EditText) this.findViewById(R.id.booking_verifycode);
		et_date = (EditText) this.findViewById(R.id.booking_datetime);
		booking_outday = (EditText) findViewById(R.id.booking_outday);
		// 获取当前日期
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		// Compact yyyyMMdd form of today's date, built by removing the dashes from the displayed
		// value.
		s_date = date.replaceAll("-", "");
		et_date.setText(date);

		booking_layout_middle3 = (LinearLayout) this
				.findViewById(R.id.booking_layout_middle3);
		selectview_plus = (ImageView) findViewById(R.id.selectview_plus);
		booking_room_select = (TextView) this
				.findViewById(R.id.booking_room_select);
		sum = (TextView) findViewById(R.id.sum);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		// 个性化服务
		personalservice = (TextView) findViewById(R.id.personalservice);
		// 个性化服务总价
		serviceprice = (TextView) findViewById(R.id.serviceprice);
		// A single room type is shown as fixed text with no picker. An array gets a click listener
		// that opens the choice dialog and shows the first entry.
		if (styles == null) {
			booking_room_select.setText(style);
		} else {
			booking_room_select.setOnClickListener(new RadioClickListener1());
			booking_room_select.setText(styles[0]);
		}
		if (islogin != null && islogin.equals("1")) {
			et_mobilenumber.setText(user);
			et_name.setText(username);
		}
		back = (Button) findViewById(R.id.title_btn_left);
		regBtn = (Button) findViewById(R.id.booking_confirmBtn);
		choosebutton = (Button) findViewById(R.id.choosebutton);
		identifycodeBtn = (Button) findViewById(R.id.booking_identifycode_btn);
		dateBtn = (Button) findViewById(R.id.dateBtn);
		// 60000 ms total with 1000 ms ticks gives a one-minute countdown on the verification-code
		// button.
		mcTimer = new TimeCount(60000, 1000);
		try {
			versionStr = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the version lookup throws, versionStr stays empty and appenv is just
		// "system=Android^".
		appenv = "system=Android^" + versionStr;
	}

	/**
	 * Reads versionName through context, so it can only run after onCreate assigns context;
	 * initView is called after that assignment.
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	private void createHandler() {
		// Built on the UI thread in onCreate, so handleMessage runs there. Codes: 0 network error,
		// 2 number already registered, 4 code sent, 8 refresh the room-type label from
		// styles[istyle], 3 booking submitted, 6 wrong verification code.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(BookingActivity.this, "网络异常。。。",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(BookingActivity.this, "该号码已经注册。。。",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(BookingActivity.this, "验证码已下发，请注意查收。。。",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					booking_room_select.setText(styles[istyle]);
					break;
				case 3:
					new AlertDialog.Builder(BookingActivity.this)
							.setTitle("预定中")
							.setMessage(
									"您的订单已提交,请等待5至10分钟,有房无房将以短信的方式提示您，确认有房后您就可以付款了")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("好的",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											// After the confirmation is acknowledged, this screen
											// closes and LeftAcivityFragment's static handler is
											// sent message 2.
											finish();
											LeftAcivityFragment.handler.sendEmptyMessage(2);
										}
									}).show();
					overridePendingTransition(R.anim.guide_slide_in,
							R.anim.guide_slide_out);
					break;
				case 6:
					Toast.makeText(BookingActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	// 切换显示的Fragment
	private void switchFragment(Fragment fragment) {
		if (this == null) {
			return;
		}
		// Forwards to MainActivity.switchContent only when context is a MainActivity; otherwise
		// nothing happens.
		if (context instanceof MainActivity) {
			MainActivity fca = (MainActivity) context;
			fca.switchContent(fragment);
		}
	}

	/** 设置监听事件 */
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前窗口
				BookingActivity.this.finish();
				// 界面动画跳转
				BookingActivity.this.overridePendingTransition(
						R.anim.guide_slide_in, R.anim.guide_slide_out);
			}
		});
		phoneBtn = (Button) findViewById(R.id.phone_button_detail);
		phoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打电话
				if (!Utils.isNullOrEmpty(telephone)) {
					Intent it = new Intent(BookingActivity.this,
							UPhoneActivity.class);
					it.putExtra("telNum", telephone);
					startActivity(it);
				}
			}
		});
		// Checks the name, then the price text set by the calendar result, then the verification
		// code. The first failure shows a toast and stops. The phone number is not checked here.
		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 校验姓名电话验证码
				if ((et_name.getText().toString().trim()).equals("")
						|| et_name.getText().toString().trim() == null) {
					Toast.makeText(BookingActivity.this, "姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if ((sum.getText().toString().trim()).equals("")) {
						Toast.makeText(BookingActivity.this, "请重新选择日期",
								Toast.LENGTH_SHORT).show();
					} else {
						if ((et_identifycode.getText().toString().trim())
								.equals("")
								|| et_identifycode.getText().toString().trim() == null) {
							Toast.makeText(BookingActivity.this, "验证码不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// 选择天数
							selectview_number = dateNum;
							// This local in_date shadows the field of the same name. It relies on
							// inday, which only the calendar result (request code 1) sets.
							String in_date = inday.replace("-", "");
							// 调用服务预定房间
							goodsid = null;
							// Stays null when no service ids were collected.
							if (!TextUtils.isEmpty(goodsids)) {
								goodsid = goodsids.substring(0,
										goodsids.length() - 1);
							}
							// Uses ids[istyle] when the array covers the chosen index, otherwise
							// the single id from the intent.
							if (ids != null && ids.length > istyle) {
								SchedListTask sched = new SchedListTask(
										"getRoomReservation",
										et_mobilenumber.getText().toString(),
										in_date,
										et_name.getText().toString(),
										selectview_number,
										et_identifycode.getText().toString(),
										ids[istyle], lecode, goodsid);
								sched.execute();
							} else {
								SchedListTask sched = new SchedListTask(
										"getRoomReservation",
										et_mobilenumber.getText().toString(),
										in_date,
										et_name.getText().toString(),
										selectview_number,
										et_identifycode.getText().toString(),
										id, lecode, goodsid);
								sched.execute();
							}
						}
					}
				}
			}

		});
		// 验证码
		identifycodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取得验证码
				if (Utils.isMobileNO(et_mobilenumber.getText().toString())) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String url = Server.HOST + "/3H_Android_Service/android.action?"
										+ "getVerificationCode&cellPhone="
										+ et_mobilenumber.getText().toString();
								Log.i("--------------", "---------url-----------"
										+ url);
								String errorcode = Server.getRegister(url, application);
								Log.i("--------------",
										"---------verificationCodeThread-----------"
												+ errorcode);
								// A reply of "1" posts code 4 (code sent); any other or empty
								// reply posts code 0. Exceptions are only logged, so no message is
								// posted for them.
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
					mcTimer.start();
				} else {
					Toast.makeText(BookingActivity.this, "手机格式输入有误，请检查。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingActivity.this,
						CalendarActivity.class);
				// Passes the currently selected room id to the calendar screen, whose result comes
				// back under request code 1.
				if (ids == null) {
					intent.putExtra("ids", id);
				} else {
					intent.putExtra("ids", ids[istyle]);
				}

				startActivityForResult(intent, 1);
			}
		});
		// 选择个性化服务
		choosebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到个性化服务列表页面
				Intent intent = new Intent(BookingActivity.this,
						PersonalityServiceActivity.class);
				// Passes the current selection only when there is one, so the service page can
				// show it. Its result comes back under request code 2.
				if ((dataList.size() > 0) & (!dataList.isEmpty())) {
					intent.putExtra("dataList", dataList);
				}
				BookingActivity.this.startActivityForResult(intent, 2);
			}
		});

	}

	/** 重写的活动跳转结果处理方法 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored, which leaves the previous
		// selections in place.
		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				tv_sum.setVisibility(View.VISIBLE);
				// Setting this price text is also what lets the submit button's "choose a date
				// again" check pass.
				Sum = data.getStringExtra("Sum");
				inday = data.getStringExtra("inday");
				outday = data.getStringExtra("outday");
				dateNum = data.getStringExtra("selectview_daynumber");
				sum.setText(Sum + "元");
				et_date.setText(inday);
				booking_outday.setText(outday);
				break;

			/** 选择服务名称和服务价格 */
			case 2:
				if (dataList.size() != 0) {
					dataList.clear();
				}
				// The service page may return null when its list failed to load, so the code below
				// replaces null with an empty list.
				dataList = (ArrayList<ClassificationService>) data
						.getSerializableExtra("goodsinfo");
				// 服务列表未能加载时，返回的是 null
				if (dataList == null) {
					dataList = new ArrayList<ClassificationService>();
				}
				// Rebuilt from scratch on every result, so earlier selections never accumulate.
				goodsids = "";
				if (dataList.size() != 0) {
					double price = 0.0;
					String name = "";
					// Example: services priced 30.0 and 20.0 with person names A and B give name
					// "A,B," and price 50.0. Entries with an empty name or id are skipped for that
					// part only.
					for (ClassificationService classificationService : dataList) {
						price += classificationService.getAllPrice();
						if (!TextUtils.isEmpty(classificationService
								.getPersonName())) {
							name += classificationService.getPersonName() + ",";
						}
						if (!TextUtils.isEmpty(classificationService
								.getSelectPersonId())) {
							goodsids += (classificationService
									.getSelectPersonId() + "_");
						}
					}
					personalservice.setText(name);
					// A zero total is shown as free; any other total is shown as a number followed
					// by the currency unit.
					if (price == 0.0) {
						serviceprice.setText("服务价格:免费");
					} else {
						serviceprice.setText("服务价格：" + price + "/元");
					}
				} else {
					personalservice.setText("可选");
					serviceprice.setText("");
				}

			default:
				break;
			}
		}
	}

	/**
	 * Opens a single-choice dialog over styles, with OnClick1's stored index pre-checked and
	 * OnClick1 handling the selection.
	 */
	class RadioClickListener1 implements View.OnClickListener {
		public void onClick(View v) {

			AlertDialog ad = new AlertDialog.Builder(BookingActivity.this)
					.setTitle("请选择房型")
					.setSingleChoiceItems(styles, OnClick1.getIndex(),
							OnClick1).create();
			ad.show();
		}
	}

	/** 定义一个RadioDialogOnClickListener */
	class RadioOnClick1 implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick1(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * In a single-choice list, whichButton is the tapped item's index. It becomes istyle, and
		 * code 8 is posted so the handler relabels the room type.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			istyle = this.index;
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
			dialog.dismiss();
		}
	}

	/**
	 * Builds the full request URL in its constructor; execute then starts a new thread that runs
	 * the request and posts the outcome to the handler.
	 */
	class SchedListTask implements Runnable {
		String url;

		public SchedListTask(String method, String cellPhone,
				String targetDate, String name, String lengthStay,
				String verificationCode, String houseType,
				String reservateLeCode, String goodsIds) {
			// 姓名可含空格或保留字符，需编码后再拼接
			String encodedName = name;
			try {
				encodedName = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With method "getRoomReservation", the query starts
			// "android.action?getRoomReservation&cellPhone=", so the method name is the first
			// query token, followed by name-value pairs.
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method + "&cellPhone=" + cellPhone
					+ "&targetDate=" + targetDate + "&name=" + encodedName
					+ "&lengthStay=" + lengthStay + "&verificationCode="
					+ verificationCode + "&houseType=" + houseType
					+ "&reservateLeCode=" + reservateLeCode + "&goodsIds="
					+ goodsIds;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObjs = new JSONObject(strResult);
				// Maps errorCode 1 to code 3 (submitted), 0 to code 0 (network error) and 2 to
				// code 6 (wrong code). Any other value posts nothing.
				int errorCode = (Integer) jsonObjs.get("errorCode");
				if (errorCode == 1) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} else if (errorCode == 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else if (errorCode == 2) {
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * Returns the response body for HTTP 200. For any other status or an I/O failure it
		 * returns an empty string, which then fails JSON parsing.
		 */
		private String connServerForResult(String requestUrl) {
			HttpGet httpRequest = new HttpGet(requestUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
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

	/** 验证码倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		/** 倒计时完成 */
		public void onFinish() {
			// Runs when the minute is up, making the button clickable again with a "get again"
			// label.
			identifycodeBtn.setText("重新获取");
			identifycodeBtn.setClickable(true);
		}

		@Override
		/** 每间隔countDownInterval时执行 */
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 59000 ms shows "59", and keeps the button unclickable
			// during the countdown.
			identifycodeBtn.setClickable(false);
			identifycodeBtn.setText(millisUntilFinished / 1000 + "");
		}
	}
	

	/**
	 * Requests a code as soon as the text reaches exactly 11 characters and passes
	 * Utils.isMobileNO. It sends the same request as the code button but does not start the
	 * countdown.
	 */
	private TextWatcher watcher_mobile = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 11) {
				if (Utils.isMobileNO(s.toString())) {
					// 调用短信接口
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String url = Server.HOST + "/3H_Android_Service/android.action?"
										+ "getVerificationCode&cellPhone="
										+ et_mobilenumber.getText().toString();
								Log.i("--------------", "---------url-----------"
										+ url);
								String errorcode = Server.getRegister(url, application);
								Log.i("--------------",
										"---------verificationCodeThread-----------"
												+ errorcode);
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
					Toast.makeText(BookingActivity.this, "手机格式输入有误，请检查。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
