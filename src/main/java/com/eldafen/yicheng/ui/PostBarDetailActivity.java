/*
 * Shows one forum post and its replies, and lets a logged-in user reply, report or delete.
 * onCreate reads the post id and an optional post bean from the intent and the login state from
 * shared preferences. It then starts GetHoteltiebaContent on a worker thread, which fetches JSON,
 * fills the post bean if it is absent, builds the reply list and asks the handler to show it.
 * Reply, report and delete actions each run one request on a new thread. Each reports its outcome
 * to the main-thread handler through a numeric message code. The fields url, item, tcid, byUid,
 * backleCode and tsend are written by UI callbacks and read by those threads and the handler.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.adapter.ListviewPostBarDetailAdapter;
import com.eldafen.yicheng.bean.PostBarDetailBean;
import com.eldafen.yicheng.bean.PostBarListBean;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBarDetailActivity extends Activity {

	private ListView list_player;

	private ImageButton commit_reply;

	private EditText reply_text_content;

	private ImageView close_reply;

	private ImageView to_reply_img;

	private RelativeLayout commit_layout;

	private RelativeLayout back_btn;

	private RelativeLayout more_btn;

	/**
	 * Replies only. List position p maps to index p-1, because showList's click handler skips
	 * position 0 and position size+1.
	 */
	ArrayList<PostBarDetailBean> pbDetailArrayList = new ArrayList<PostBarDetailBean>();

	/**
	 * Post id from the intent, sent as id or tid in every request.
	 */
	public String tid = "";

	/**
	 * Uid of the reply being answered. It is cleared before sending whenever tsend is "1", so a
	 * plain reply carries an empty backleCode.
	 */
	public String backleCode = "";

	/**
	 * Shared request URL: each action assigns it just before starting the thread that reads it.
	 */
	public String url = "";

	public static final String SETTING_INFOS = "PatrolerInfo";

	public static final String ISLOGIN = "ISLOGIN";

	public static final String USER = "USER";
	public static final String LECODE = "LECODE";

	/**
	 * "1" means logged in. It is reread in onResume, so returning from the login screen enables
	 * replying.
	 */
	public String islogin = "";

	/**
	 * Sent as leCodeOrCellPhone, cellPhone or uid. onCreate blanks it unless logged in; onResume
	 * reloads it without that check.
	 */
	public String user = "";
	
	/**
	 * Compared with a reply's uid and the poster ID to offer delete instead of report.
	 */
	public String leCode="";

	private ListviewPostBarDetailAdapter adapter;

	/**
	 * The first entry is rewritten by showMoreDialog each time it opens.
	 */
	private String[] mores = { "举报", "取消" };

	/**
	 * The second entry is rewritten on every list click, to delete for the user's own reply and to
	 * report otherwise.
	 */
	private String[] replyActions = { "回复", "举报", "取消" };

	/**
	 * The chosen entry is sent verbatim as the report reason.
	 */
	private String[] reports = { "骚扰信息", "虚假身份", "广告欺诈", "不当发言" };

	private SharedPreferences settings;
	/**
	 * Last clicked list position. Handler cases 6 and 7 use item - 1 as the reply index.
	 */
	public int item = 0;
	/**
	 * Id and author uid of the clicked reply. showMoreDialog clears both so a report targets the
	 * post itself.
	 */
	public String tcid = "";
	public String byUid = "";

	private Handler handler;

	private BaseApplication application;
	private PostBarListBean postbarbean;
	/**
	 * "1" sends a plain reply and "2" answers a specific reply. It is reset to "1" after a
	 * successful send.
	 */
	private String tsend = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postbar_detail);
		   // The handler must exist before any worker thread can post to it, so it is created
		   // before the fetch starts.
		   createHandler();
		 if(getIntent()!=null)
		 {
			 // May be null; parseJsonMulti then builds the post header from the response.
			 postbarbean = (PostBarListBean) getIntent().getSerializableExtra("postbarlistbean");
			 tid=getIntent().getStringExtra("tid");
		 }
		initView();
		setDate();
		settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		leCode = settings.getString(LECODE, "");
		// user is kept only when islogin is "1"; otherwise the fetch goes out anonymously with an
		// empty leCodeOrCellPhone.
		if (islogin.equals("1")) {
		} else {
			user = "";
		}
		// Requests page "1" of the post and its replies; the result arrives as message 8.
		GetHoteltiebaContent contentTask = new GetHoteltiebaContent(
				"getHoteltiebaContent", tid, user, "1");
		contentTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		islogin = settings.getString(ISLOGIN, "");
		user = settings.getString(USER, "");
		leCode = settings.getString(LECODE, "");
	}

	private void createHandler() {
		// Created on the main thread, so every message runs on the UI thread. Codes: 0 error
		// toast, 1 reply sent, 4 report acknowledged, 5 refresh, 6 remove a reply, 7 open the
		// reply form, 8 build the list, 9 post deleted.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 网络异常
					Toast.makeText(PostBarDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:// 发送消息成功
					// After a successful send, it closes the form, hides the keyboard, clears the
					// text and refetches page 1 so the new reply appears.
					commit_layout.setVisibility(View.GONE);
					to_reply_img.setVisibility(View.VISIBLE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(reply_text_content
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					reply_text_content.setText("");
					tsend="1";
					GetHoteltiebaContent beerTask = new GetHoteltiebaContent("getHoteltiebaContent", tid, user, "1","2");
					beerTask.execute();
					break;
				case 8:
					showList();
					break;
				case 9:
					// Sets a static flag on PostBarActivity before finishing, because this post no
					// longer exists.
					PostBarActivity.startFinish=1;
					 finish();
					break;
				case 7:
					if (islogin != null && islogin.equals("1")) {
						to_reply_img.setVisibility(View.GONE);
						// 显示填写框隐藏评论框
						commit_layout.setVisibility(View.VISIBLE);
						// Addresses the clicked reply's author by nickname, e.g. position 2 uses
						// index 1, and records its uid as the reply target.
						reply_text_content.setHint("@"
								+ pbDetailArrayList.get(item - 1).getNickname());
						backleCode = pbDetailArrayList.get(item - 1).getUid();
						tsend = "2";
					} else {
						Intent it = new Intent(PostBarDetailActivity.this,PersonLoginActivity.class);
						it.putExtra("type", "1");
						startActivity(it);
					}
					break;
				case 6:
					pbDetailArrayList.remove(item - 1);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 5:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 4:
					Toast.makeText(PostBarDetailActivity.this, "您的举报已提交", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Lets code off the main thread refresh the list: it routes notifyDataSetChanged through
	 * message 5.
	 */
	public void adapternotify()
	{
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Percent-encodes a query value as UTF-8 and turns null into an empty value; e.g. "a b&c"
	 * becomes "a+b%26c". UTF-8 is always supported, so the catch only satisfies the checked
	 * exception.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Binds the views. Back finishes with a slide animation, and more opens the post action
	 * dialog.
	 */
	private void initView() {
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.guide_slide_in,
						R.anim.guide_slide_out);
			}
		});
		more_btn = (RelativeLayout) findViewById(R.id.more_btn);
		more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMoreDialog();
			}
		});
		list_player = (ListView) findViewById(R.id.list_player);
		to_reply_img = (ImageView) findViewById(R.id.to_reply_img);
		commit_layout = (RelativeLayout) findViewById(R.id.commit_layout);
		close_reply = (ImageView) findViewById(R.id.close_reply);
		commit_reply = (ImageButton) findViewById(R.id.commit_reply);
		reply_text_content = (EditText) findViewById(R.id.reply_text_content);

	}

	/**
	 * Wires the reply entry button, the close button and the send button.
	 */
	private void setDate() {
		to_reply_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-in user gets the input form; others are sent to the login screen
				// with type "1".
				if (islogin != null && islogin.equals("1")) {
					to_reply_img.setVisibility(View.GONE);
					// 显示填写框隐藏评论框
					commit_layout.setVisibility(View.VISIBLE);
						
				} else {
					Intent it = new Intent(PostBarDetailActivity.this,PersonLoginActivity.class);
					it.putExtra("type", "1");
					startActivity(it);
				}
			}

		});
		close_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 隐藏填写框显示评论框
				commit_layout.setVisibility(View.GONE);
				to_reply_img.setVisibility(View.VISIBLE);
			}

		});

		// 发送回复
		commit_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = reply_text_content.getText().toString();
				System.out.println("edit.get的内容 = " + content);
				// A plain reply must not reuse a target left over from an earlier reply to a
				// specific reply.
				if(tsend.equals("1"))
				{
					backleCode="";
				}
				// 判断输入是否为空
				if (content.length() > 0) {
					// All four values are encoded, so text such as "&" or spaces in the reply
					// cannot split the query.
					url = Server.HOST + "/3H_Android_Service/android.action?getHoteltiebaContentBack&leCodeOrCellPhone="
							+ encodeParam(user)
							+ "&id="
							+ encodeParam(tid)
							+ "&backleCode="
							+ encodeParam(backleCode) + "&content=" + encodeParam(content);
					// Runs the request off the main thread. Result "1" yields message 1; any other
					// result, including empty, yields message 0. A thrown exception is only
					// printed, so no message reaches the handler.
					new Thread(new Runnable() {
						public void run() {
							try {
								String errorcode = Server.getMembersChat(url, application);

								if (!Utils.isNullOrEmpty(errorcode)) {
									if (errorcode.equals("1")) { // 发送成功
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// 服务器返回错误异常
										Message msg = new Message();
										msg.what = 0;
										handler.sendMessage(msg);

									}
								} else {
									// 网络异常
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					Toast.makeText(PostBarDetailActivity.this, "不能发送空消息", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 获取帖子详情及回复列表
	 */
	class GetHoteltiebaContent implements Runnable {
		String url;
		/**
		 * Starts as "1", which makes a parsed response end with message 8 rather than 5.
		 */
		String stype = "1";

		/**
		 * E.g. method "getHoteltiebaContent", id "42", an empty user and page "1" give HOST +
		 * "/3H_Android_Service/android.action?getHoteltiebaContent&id=42&leCodeOrCellPhone=&pageNum=1".
		 */
		public GetHoteltiebaContent(String method, String id, String leCodeOrCellPhone,String pageNum) {
			this.url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + encodeParam(id)+ "&leCodeOrCellPhone=" + encodeParam(leCodeOrCellPhone) + "&pageNum="+ encodeParam(pageNum);
		}
		/**
		 * Builds the same URL as the four-argument form.
		 */
		public GetHoteltiebaContent(String method, String id, String leCodeOrCellPhone,String pageNum,String type) {
			this.url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + encodeParam(id)+ "&leCodeOrCellPhone=" + encodeParam(leCodeOrCellPhone) + "&pageNum="+ encodeParam(pageNum);
		}
		/**
		 * Each call starts a fresh thread; run does the blocking request and the parse there.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		/**
		 * Acts only when errorCode is 1; any other code does nothing. An empty or non-JSON body,
		 * or a missing key read with get, throws JSONException, which is logged, and the list is
		 * not shown.
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);

				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode == 1)// 1为获取数据
				{
					// The header fields are parsed only when no bean came with the intent, so an
					// existing bean is never overwritten.
					if(postbarbean==null)
					{
					postbarbean = new PostBarListBean();
					String typeName = (String) jsonObject.get("typeName");
					postbarbean.setTypeName(typeName);
					JSONArray imageList = (JSONArray) jsonObject.get("imageList");
					if(imageList != null && imageList.length() > 0){
						// Arrays are sized to the JSON array length, so both image lists keep the
						// server's order.
						String[] imglist = new String[imageList.length()];
						for (int j = 0; j < imageList.length(); j++) {
							JSONObject jsonObjurl = (JSONObject) imageList.opt(j);
							if (jsonObjurl.getString("imageURL") != null) {
								imglist[j] = jsonObjurl.getString("imageURL");
							}
						}postbarbean.setImageList(imglist);
					}
					
					
					JSONArray imageCompressList = (JSONArray) jsonObject.get("imageCompressList");
					if(imageCompressList != null && imageCompressList.length() > 0){
						String[] imgcompresslist = new String[imageCompressList.length()];
						for (int j = 0; j < imageCompressList.length(); j++) {
							JSONObject jsonObjurl = (JSONObject) imageCompressList.opt(j);
							if (jsonObjurl.getString("imageCompressURL") != null) {
								imgcompresslist[j] = jsonObjurl.getString("imageCompressURL");
							}
						}postbarbean.setImageCompressList(imgcompresslist);
					}
						
						
					
		 			String tiebaMessage = (String) jsonObject.get("tiebaMessage");
					postbarbean.setTiebaMessage(tiebaMessage);
					
					String wid = (String) jsonObject.get("wid");
					postbarbean.setWid(wid);
						
					String wineshopName = (String) jsonObject.get("wineshopName");
					postbarbean.setWineshopName(wineshopName);
					
					
					String posterID = (String) jsonObject.get("posterID");
					 postbarbean.setPosterID(posterID);
					
					String posterNickname = (String) jsonObject.get("posterNickname");
					postbarbean.setPosterNickname(posterNickname);
					
					String age = (String) jsonObject.get("age");
					postbarbean.setAge(age);
					
					String sex = (String) jsonObject.get("sex");
					postbarbean.setSex(sex);
					
					String time = (String) jsonObject.get("time");
					postbarbean.setTime(time);
					
					String totalResponses = (String) jsonObject.get("totalResponses");
					postbarbean.setTotalResponses(totalResponses);
						
					String somePraiseNumber = (String) jsonObject.get("somePraiseNumber");
					postbarbean.setSomePraiseNumber(somePraiseNumber);
					
					String isNotSomePraise = (String) jsonObject.get("isNotSomePraise");
					postbarbean.setIsNotSomePraise(isNotSomePraise);
					
					String postPictures = (String) jsonObject.get("postPictures");
					postbarbean.setPostPictures(postPictures);
					// The distance is set to an empty string when the bean comes from this
					// response.
					postbarbean.setDistance("");
					}
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("tiebaMessageList");
					// The page is built on the worker thread and swapped in on the main thread, so
					// the list the adapter reads changes only on the UI thread.
					final ArrayList<PostBarDetailBean> page = new ArrayList<PostBarDetailBean>();
					if (arrayadList != null) {
						// 回复列表
						for (int i = 0; i < arrayadList.length(); i++) {
							PostBarDetailBean postbardetailinfo = new PostBarDetailBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
							
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id").toString();
								postbardetailinfo.setId(id);
								Log.i("-------------", "---------------------id-------------"+id);
							}
							if (jsonObj.getString("uid") != null) {
								String uid = jsonObj.getString("uid").toString();
								postbardetailinfo.setUid(uid);
							}
							if (jsonObj.getString("receiverNickname") != null) {
								String receiverNickname = jsonObj.getString("receiverNickname");
								postbardetailinfo.setReceiverNickname(receiverNickname);
							}
							if (jsonObj.getString("pictures") != null) {
								String pictures = jsonObj.getString("pictures");
								postbardetailinfo.setPictures(pictures);
							}
							if (jsonObj.getString("nickname") != null) {
								String nickname = jsonObj.getString("nickname");
								postbardetailinfo.setNickname(nickname);
							}
							if (jsonObj.getString("message") != null) {
								String message = jsonObj.getString("message");
								postbardetailinfo.setMessage(message);
							}
							if (jsonObj.getString("updatetime") != null) {
								String updatetime = jsonObj.getString("updatetime");
								postbardetailinfo.setUpdatetime(updatetime);
							}
							page.add(postbardetailinfo);
						}
					}
					// 在主线程清空并换上新的回复列表
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							pbDetailArrayList.clear();
							pbDetailArrayList.addAll(page);
						}
					});
					if(stype.equals("1")){
						Message msg = new Message();
						msg.what = 8;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
					
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		/**
		 * Returns the body only for HTTP 200. A non-200 status or an IO failure returns "", which
		 * then fails to parse.
		 */
		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);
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

	/**
	 * A new adapter is created each time message 8 arrives, including after every successful
	 * reply, which replaces the previous adapter.
	 */
	private void showList() {
		adapter = new ListviewPostBarDetailAdapter(PostBarDetailActivity.this,
				pbDetailArrayList, postbarbean,list_player, tid);
		list_player.setAdapter(adapter);
		list_player.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				item = position;
				// 跳过首项和末项，其余对应回复列表
				if (position > 0
						&& position != pbDetailArrayList.size() + 1) {

					 tcid = pbDetailArrayList.get(position - 1).getId();
					 byUid = pbDetailArrayList.get(position - 1).getUid();
					// The user's own reply offers delete; any other reply offers report.
					if(leCode.equals(pbDetailArrayList.get(position - 1).getUid()))
					{
						replyActions[1] = "删除";
					}else {
						replyActions[1] = "举报";
					}
					showListDialog();
				}
			}
		});
	}

	/**
	 * Choice 0 sends message 7 to open the reply form for the clicked item. Choice 1 deletes or
	 * reports, depending on the label set in showList.
	 */
	private void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setItems(replyActions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 回复
				if (which == 0) {
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				}
				// 举报或删除
				else if (which == 1){
					if(replyActions[1].equals("举报")){
						showReportDialog();
					}else if(replyActions[1].equals("删除")){
						// Deletes reply tcid. Success sends message 6, which removes index item -
						// 1 from the list.
						url = Server.HOST + "/3H_Android_Service/android.action?getDeleteTiebaContent&cellPhone="+encodeParam(user)+"&tcid="+ encodeParam(tcid);
						new Thread(new Runnable() {
							public void run() {
								try {

									String errorcode = Server.getMembersChat(url, application);

									if (!Utils.isNullOrEmpty(errorcode)) {
										if (errorcode.equals("1")) { // 删除成功
											Message msg = new Message();
											msg.what = 6;
											handler.sendMessage(msg);
										} else {
											// 服务器返回错误异常
											Message msg = new Message();
											msg.what = 0;
											handler.sendMessage(msg);

										}
									} else {
										// 网络异常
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
				
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the chosen reason together with tcid, byUid and tid. For the post itself, tcid and
	 * byUid are empty. Success shows the acknowledgement toast through message 4.
	 */
	private void showReportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("举报评论");
		builder.setItems(reports, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String reason = reports[which];

				url = Server.HOST + "/3H_Android_Service/android.action?getInform&uid="+encodeParam(user)+"&tcid="+encodeParam(tcid)+"&byUid="+encodeParam(byUid)+"&tid="+encodeParam(tid)+"&reason="+encodeParam(reason);
				new Thread(new Runnable() {
					public void run() {
						try {

							String errorcode = Server.getMembersChat(url, application);

							if (!Utils.isNullOrEmpty(errorcode)) {
								if (errorcode.equals("1")) { // 举报成功
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
								} else {
									// 服务器返回错误异常
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);

								}
							} else {
								// 网络异常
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
		builder.create().show();
	}

	/**
	 * 弹出选择对话框
	 */
	private void showMoreDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");		
		
		// Only the post's author sees delete. A null bean or a null leCode falls back to report.
		if (leCode != null && postbarbean != null && leCode.equals(postbarbean.getPosterID())) {
			mores[0] = "删除";
		} else {
			mores[0] = "举报";
		}
		builder.setItems(mores, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					// 删除
					if (mores[0].equals("删除")) {
						// Deletes the whole post. Success sends message 9, which closes this
						// screen.
						url = Server.HOST + "/3H_Android_Service/android.action?getDeleteTieba&cellPhone="+encodeParam(user)+"&tid="+encodeParam(tid);
						new Thread(new Runnable() {
							public void run() {
								try {

									String errorcode = Server.getMembersChat(url, application);
									if (!Utils.isNullOrEmpty(errorcode)) {
										if (errorcode.equals("1")) { // 删除成功
											Message msg = new Message();
											msg.what = 9;
											handler.sendMessage(msg);
										} else {
											// 服务器返回错误异常
											Message msg = new Message();
											msg.what = 0;
											handler.sendMessage(msg);

										}
									} else {
										// 网络异常
										Message msg = new Message();
										msg.what = 0;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						// 举报
					} else {
						// Clears the reply identifiers left by a list click, so the report
						// concerns the post rather than a reply.
						tcid="";
						byUid="";
						showReportDialog();
					}
				}
			}
		});
		builder.create().show();

	}
}
