/*
 * A fragment for a personal-center and settings screen. It reads a login flag and user id from
 * SharedPreferences, and when the user is logged in it fetches the profile on a worker thread in
 * onResume. Worker threads report back by sending numbered Message codes to a Handler, which
 * updates the views on the main thread. Row clicks open the profile, login, suggestion, settings
 * or reply screens depending on the flag. Other rows check for an update, clear a media folder or
 * log out. A successful server logout ends the Weibo and QQ sessions and stores "0" as the flag.
 */
package com.eldafen.yicheng.fragment;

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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQAuth;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.UserBean;
import com.eldafen.yicheng.bean.VersionBean;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.UpdateManager;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.sliding.actionbar.IARActionBar;
import com.eldafen.yicheng.sliding.actionbar.OnBackClickListener;
import com.eldafen.yicheng.ui.MyReplyActivity;
import com.eldafen.yicheng.ui.person.AboutUsActivity;
import com.eldafen.yicheng.ui.person.ActivityPersonSetting;
import com.eldafen.yicheng.ui.person.ActivitySuggestion;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;
import com.eldafen.yicheng.weibo.AccessTokenKeeper;
import com.eldafen.yicheng.weibo.LogoutAPI;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
@SuppressLint("ValidFragment")
public class PersonActivityFragment extends Fragment implements OnBackClickListener {
	/**
	 * Receives the back-click callback and the current login flag, which is pushed again on every
	 * resume.
	 */
	private IARActionBar action_bar;
	private TextView userName, version;
	private ImageView cover_user_photo;
	/**
	 * Rows of the settings list; exit is shown only after a profile load succeeds and is hidden
	 * again on logout.
	 */
	private RelativeLayout suggestion, about, clean, exit, update, datum, setting_myreply;
	protected View mView;
	/**
	 * settings holds the login flag and user id under SETTING_INFOS; sharedPrefs holds the XMPP
	 * user name read into unique.
	 */
	private SharedPreferences settings, sharedPrefs;
	public static final String SETTING_INFOS = "PatrolerInfo";
	public static final String ISLOGIN = "ISLOGIN";
	public static final String USER = "USER";
	/**
	 * Sent as the unique parameter of the logout request; stays empty when no XMPP user name is
	 * stored.
	 */
	private String unique = "";
	/**
	 * "1" means logged in; any other value, including the empty default, is treated as logged out
	 * by every check here.
	 */
	private String islogin = "";
	/**
	 * User id sent to the server as leCodeOrCellPhone or cellPhone and passed to the profile,
	 * suggestion and reply screens.
	 */
	private String user = "";
	private BaseApplication application;
	private Activity mActivity;
	private Context context;
	/**
	 * Written by the worker thread in onResume, then read on the main thread by the handler and by
	 * the datum click.
	 */
	public UserBean userinfo;
	// 微博的登录凭证
	private Oauth2AccessToken mAccessToken;
	private VersionBean versionBean;
	Handler handler;
	/**
	 * Filled with url, version and name before message 8 is sent, so UpdateManager sees the
	 * complete map.
	 */
	HashMap<String, String> versionMap = new HashMap<String, String>();
	// QQ的登录授权
	public static QQAuth mQQAuth;
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();

	/**
	 * Framework recreation uses this constructor; the fields it leaves unset are filled in
	 * onCreateView.
	 */
	public PersonActivityFragment() {

	}

	/**
	 * Values stored here are overwritten in onCreateView from getActivity().
	 */
	public PersonActivityFragment(BaseApplication application,
			Activity mActivity, Context context) {
		this.application = application;
		this.mActivity = mActivity;
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.sliding_person_websitecenter,
				container, false);
		// From here on the host activity is both mActivity and context, whichever constructor was
		// used.
		mActivity = getActivity();
		context = mActivity;
		application = (BaseApplication) mActivity.getApplication();
		// The returned availability is discarded, so it does not block any of the steps below.
		Utils.isNetworkAvailable(mActivity);
		// The handler must exist before onResume starts its thread and before any click can post a
		// message.
		createHandler();
		// initView must run before setListener, which attaches listeners to the views it looks up.
		initView();
		settings = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		unique = sharedPrefs.getString("XMPP_USERNAME", "");
		// Only the logged-out text is set here; a logged-in user's name appears when message 1
		// arrives.
		if (islogin != null && !islogin.equals("1")) {
			userName.setText("未登入");
		}
		// Hidden until the profile load confirms the login.
		exit.setVisibility(View.GONE);
		setListener();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so a login completed in PersonLoginActivity is picked up
		// when the user returns.
		settings = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		action_bar.setIslogin(islogin);
		Log.i("--------------------------------",
				"--------------------onResume---------------");
		if (islogin != null && islogin.equals("1")) {
			// The request runs off the main thread; its results reach the views only through
			// handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = Server.HOST + "/3H_Android_Service/android.action"
								+ "?getPersonalSettings&leCodeOrCellPhone="
								+ user;
						Log.i("-------------------",
								"--------getPersonalSetThread----url------------"
										+ url);
						userinfo = Server.getPersonalSettings(url, application);
						// A non-empty code of "1" posts message 1, and any other non-empty code
						// posts 0, which no handler case matches. An empty code or an exception
						// posts nothing.
						if (Utils.isNullOrEmpty(userinfo.getErrorCode()) == false) {
							if (userinfo.getErrorCode().equals("1")) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Codes handled: 1 shows the loaded profile, 7 reports already up to date, 8 starts the
	 * updater, 9 reports a network error, and 10 finishes logout. Other codes such as 0 leave the
	 * screen unchanged.
	 */
	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (userinfo != null) {
						exit.setVisibility(View.VISIBLE);
						// Loads the portrait from its URL in the background and sets the result on
						// the circular photo view.
						BitmapCircularTask task = new BitmapCircularTask(
								cover_user_photo);
						task.execute(userinfo.getPortraiturl());
						Log.i("----------------------",
								"-----------------userinfo.getPortraiturl()---------------"
										+ userinfo.getPortraiturl());
						userName.setText(userinfo.getName());
					}
					break;
				case 7:
					Toast.makeText(context, "已经是最新版本。", Toast.LENGTH_SHORT)
							.show();
					break;
				case 8:
					UpdateManager manager = new UpdateManager(context,
							versionMap);
					manager.checkUpdate();
					break;
				case 9:
					Toast.makeText(context, "网络异常。。。", Toast.LENGTH_SHORT)
							.show();
					break;
				case 10:
					 // The Weibo logout runs only for a stored, still-valid token; its reply
					 // arrives later in LogOutRequestListener.
					 mAccessToken = AccessTokenKeeper.readAccessToken(context);
						if (null != mAccessToken && mAccessToken.isSessionValid()) {
							LogoutAPI mLogoutAPI = new LogoutAPI(mAccessToken);
							mLogoutAPI.logout(mLogoutRequestListener);
						}

						// The QQ instance is built on the application context, not the activity.
						Context ctxContext = context.getApplicationContext();
						mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",ctxContext);
						if (mQQAuth.isSessionValid()) {
							mQQAuth.logout(context);
						}
					settings = context.getSharedPreferences(SETTING_INFOS,
							Context.MODE_PRIVATE);
					// commit writes "0" synchronously, and the values are reread so islogin
					// becomes "0" before any click listener checks it.
					settings.edit().putString(ISLOGIN, "0").commit();
					settings = context.getSharedPreferences(SETTING_INFOS,
							Context.MODE_PRIVATE);
					islogin = settings.getString(ISLOGIN, "");
					user = settings.getString(USER, "");
					if (islogin != null && !islogin.equals("1")) {
						userName.setText("未登入");
					}
					// Restores the default head image in place of the loaded portrait.
					cover_user_photo.setBackgroundResource(R.drawable.bg_head);
					exit.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {

		action_bar = (IARActionBar) mView.findViewById(R.id.action_bar);
		cover_user_photo = (ImageView) mView.findViewById(R.id.cover_user_photo);
		userName = (TextView) mView.findViewById(R.id.user_name);
		about = (RelativeLayout) mView.findViewById(R.id.setting_aboutus);
		datum = (RelativeLayout) mView.findViewById(R.id.setting_datum);
		setting_myreply = (RelativeLayout) mView.findViewById(R.id.setting_myreply);
		clean = (RelativeLayout) mView.findViewById(R.id.setting_clean);
		exit = (RelativeLayout) mView.findViewById(R.id.setting_exit);
		update = (RelativeLayout) mView.findViewById(R.id.setting_update);
		suggestion = (RelativeLayout) mView.findViewById(R.id.setting_suggestion);
		// The about row works whether or not the user is logged in; the other listeners are set in
		// setListener.
		about.setOnClickListener(new View.OnClickListener() { // 关于我们
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AboutUsActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Returns the versionName of this app's own package, which the update check sends as
	 * versionCode.
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	protected void setListener() {
		// A back click opens the sliding menu through onBackClick.
		action_bar.setOnBackClickListener(this);
		action_bar.setTitle("设置");
		action_bar.setTextViewVisibility();
		action_bar.setIslogin(islogin);

		// A logged-in user goes to the profile screen with their id; otherwise the login screen
		// opens with type "1".
		cover_user_photo.setOnClickListener(new View.OnClickListener() { // 登陆
					@Override
					public void onClick(View v) {
						if (islogin != null && islogin.equals("1")) {
							Intent it = new Intent(context,
									PersonalDataActivity.class);
							it.putExtra("leCodeOrCellPhone", user);
							context.startActivity(it);
						} else {
							Intent it = new Intent(mActivity,
									PersonLoginActivity.class);
							it.putExtra("type", "1");
							startActivity(it);
						}
					}
				});

		// This check uses the displayed text, not the flag. Once message 1 has set the real name,
		// clicking the name does nothing.
		userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userName.getText().toString().equals("未登入")) {
					Intent it = new Intent(mActivity, PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}
			}
		});

		exit.setOnClickListener(new View.OnClickListener() { // 退出登录
					@Override
					public void onClick(View v) {
						// Clicking exit while logged out only shows a toast; no request is sent.
						if (islogin != null && islogin.equals("1")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mActivity);
							builder.setMessage("确定要退出登录吗?");
							builder.setTitle("提示");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											// A server code of "1" posts message 10, which
											// performs the local logout. An empty or other code
											// posts 0, so the user stays logged in.
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														String url = Server.HOST + "/3H_Android_Service/android.action"
																+ "?getExit&cellPhone="
																+ user
																+ "&unique="
																+ unique;

														String errorcode = Server
																.getRegister(
																		url,
																		application);
														if (Utils
																.isNullOrEmpty(errorcode) == false) {
															if (errorcode
																	.equals("1")) {
																Message msg = new Message();
																msg.what = 10;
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
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
							Toast.makeText(mActivity, "您已是未登入状态",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		clean.setOnClickListener(new View.OnClickListener() { // 清除缓存
					@Override
					public void onClick(View v) {
						// The dialog guards the deletion; Cancel only dismisses it.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setMessage("确定要清除缓存吗?");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Targets the yehe_media folder under the root of external
										// storage.
										File path = Environment
												.getExternalStorageDirectory();
										String sdcardpath = path.getPath();
										deleteFilesByDirectory(new File(
												sdcardpath + File.separator
														+ "yehe_media"));
										// This toast is shown without checking whether any file
										// was actually deleted.
										Toast.makeText(mActivity, "清除完成",
												Toast.LENGTH_SHORT).show();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});
		update.setOnClickListener(new View.OnClickListener() { // 升级

					@Override
					public void onClick(View v) {
						// The check runs on a worker thread because it calls getVersionName and
						// the server.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String url = Server.HOST + "/3H_Android_Service/android.action"
											+ "?update&versionCode="
											+ getVersionName();
									versionBean = Server.getVersion(url,
											application);
									if (versionBean != null) {
										Log.i("-------------------",
												"------------versioinfo------------"
														+ versionBean
																.getErrorCode());
										// Code "1" fills versionMap and posts 8, "0" posts 9, and
										// "2" posts 7. A null bean, an empty code, any other code
										// or an exception posts nothing.
										if (Utils
												.isNullOrEmpty(versionBean
														.getErrorCode()) == false) {
											if (versionBean.getErrorCode()
													.equals("1")) {
												versionMap.put("url",
														versionBean
																.getDownUrl());
												versionMap
														.put("version",
																versionBean
																		.getUpdateInstructions());
												// Fixed file name handed to UpdateManager for the
												// downloaded package.
												versionMap.put("name",
														"忆城.apk");
												Message msg = new Message();
												msg.what = 8;
												handler.sendMessage(msg);
											} else if (versionBean
													.getErrorCode().equals("0")) {
												Message msg = new Message();
												msg.what = 9;
												handler.sendMessage(msg);
											} else if (versionBean
													.getErrorCode().equals("2")) {
												Message msg = new Message();
												msg.what = 7;
												handler.sendMessage(msg);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});

		suggestion.setOnClickListener(new View.OnClickListener() { // 意见反馈
					@Override
					public void onClick(View v) {
						// Opens the suggestion screen with the user id when logged in, otherwise
						// the login screen.
						if (islogin != null && islogin.equals("1")) {
							Intent it = new Intent(mActivity,
									ActivitySuggestion.class);
							it.putExtra("leCodeOrCellPhone", user);
							context.startActivity(it);
						} else {
							Intent it = new Intent(mActivity,
									PersonLoginActivity.class);
							it.putExtra("type", "1");
							startActivity(it);
						}
					}
				});
		datum.setOnClickListener(new View.OnClickListener() { // 个人设置
					@Override
					public void onClick(View v) {
						// The settings screen opens for a logged-in user even before the profile
						// has loaded, but without profile extras in that case.
						if (islogin != null && islogin.equals("1")) {
							Intent it = new Intent(mActivity,
									ActivityPersonSetting.class);
							if (userinfo != null) {
								it.putExtra("name", userinfo.getName());
								it.putExtra("lecode", userinfo.getLeCode());
								it.putExtra("age", userinfo.getAge());
								it.putExtra("sex", userinfo.getSex());
								it.putExtra("area", userinfo.getArea());
								it.putExtra("personalizedSignature",
										userinfo.getPersonalizedSignature());
								it.putExtra("cover_user_photo",
										userinfo.getPortraiturl());
							}
							startActivity(it);
						} else {
							Intent it = new Intent(mActivity,
									PersonLoginActivity.class);
							it.putExtra("type", "1");
							startActivity(it);
						}

					}
				});
		setting_myreply.setOnClickListener(new View.OnClickListener() { // 我的回复
					@Override
					public void onClick(View v) {
						// The reply screen receives the id under the key user, unlike the other
						// screens, which use leCodeOrCellPhone.
						if (islogin != null && islogin.equals("1")) {
							Intent it = new Intent(mActivity,
									MyReplyActivity.class);
							it.putExtra("user", user);
							startActivity(it);
						} else {
							Intent it = new Intent(mActivity,
									PersonLoginActivity.class);
							it.putExtra("type", "1");
							startActivity(it);
						}

					}
				});
	}

	/**
	 * Deletes only the direct children of the directory; File.delete fails on a subfolder that
	 * still has contents, so such folders stay.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	@Override
	public void onBackClick() {
		showSlidingMenu();
	}

	/**
	 * Requires the host activity to be a MainActivity; any other host makes this cast throw.
	 */
	protected void showSlidingMenu() {// 显示左侧菜单
		((MainActivity) mActivity).showMenu();
	}
	/**
	 * Handles the Weibo logout reply. A result of "true" removes the stored token so it is not
	 * reused.
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored. A response without a result key throws JSONException,
			// which is printed, and the token is kept.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(context);
						mAccessToken = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Weibo errors are ignored, so the stored token remains after a failed remote logout.
		 */
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
}
