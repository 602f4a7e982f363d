/*
 * Shows the current user's reply posts in a list and pages in more of them from the server.
 * getView draws each PostBarListBean row: avatar, sex icon, praise toggle, up to three thumbnails,
 * relative time and distance. When the list length is a multiple of 10, it also adds a "load more"
 * row. Tapping that row starts MyReplyListTask on a new thread; it fetches the next page over HTTP
 * GET, parses the JSON into beans, posts them to the main thread to append, and asks the activity
 * to refresh. postbarArrayList and the page counter num are shared between the UI thread and these
 * worker threads.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.PostBarListBean;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.BitmapCircularTask1;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.MyReplyActivity;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

/**
 * The context must be a MyReplyActivity, because getView casts it to read display metrics and the
 * page task casts it to call adapternotify.
 */
public class MyReplyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Holds the praise request URL built on the UI thread; the thread started right after reads
	 * it, and each praise click overwrites it.
	 */
	private String url = "";
	/**
	 * Page number of the latest requested page, starting at 1. It is set on the UI thread when
	 * load-more is tapped and decremented on the worker thread when a page fails, hence volatile.
	 */
	private volatile int num = 1;
	private BaseApplication application;
	/**
	 * Sent as cellPhone in praise URLs and as leCodeOrCellPhone in page requests.
	 */
	private String user = "";//cellPhone
	/**
	 * The caller's own list object, not a copy; praise clicks edit its beans in place and loaded
	 * pages are appended to it.
	 */
	ArrayList<PostBarListBean> postbarArrayList;

	public MyReplyAdapter(Context context, String user,
			ArrayList<PostBarListBean> postbarArrayList) {
		this.context = context;
		this.user = user;
		this.postbarArrayList = postbarArrayList;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Example: 20 items give 21 rows, with row 20 as load-more; 15 items give 15 rows; an empty
	 * list gives 0 rows and no load-more row.
	 */
	@Override
	public int getCount() {
		// a full page (multiple of 10) gets an extra "load more" row
		return postbarArrayList.size() != 0
				&& postbarArrayList.size() % 10 == 0 ? (postbarArrayList.size() + 1) : postbarArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// The extra load-more position has no bean, so it maps to null.
		return position >= postbarArrayList.size() ? null : postbarArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// This index only exists when getCount added the extra row; that row is inflated fresh on
		// every call and the recycled view is ignored.
		if (position == postbarArrayList.size()) {
			view = inflater.inflate(R.layout.item_loadmore_view, null);
			RelativeLayout mLoadingLayout = (RelativeLayout)view.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
			TextView loadmoreTextView = (TextView)view.findViewById(R.id.item_loadmore_textView);
            loadmoreTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example with 20 items and num 1: 20 % 10 is 0, 1 <= 2 and 20 - 20 <= 2,
						// so num becomes 3 and page 3 is requested. A second tap before the data
						// arrives fails num <= 2, so no duplicate request goes out. If that page
						// fails, num drops back to 2 and a tap can retry.
						if(postbarArrayList.size() % 10 == 0 && num <= postbarArrayList.size() / 10 && (postbarArrayList.size() - position) <= 2) {
							num = postbarArrayList.size() / 10 + 1;
							MyReplyListTask beerTask = new MyReplyListTask("getEvaluateTieba",user,String.valueOf(num));
							beerTask.execute();
						}
					}
			});
		}else{
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_postbar_item, null);
		}

		// A new holder is made on every bind instead of being kept in the view tag, so every
		// lookup below runs each time.
		final ViewHolder holder = new ViewHolder();
		if (view != null) {
			holder.member_item_img = (ImageView) view
					.findViewById(R.id.member_item_img);
		}
		// A recycled load-more view has no avatar image, so this null check reinflates a proper
		// post row before the other lookups run.
		if (holder.member_item_img == null) {
			view = inflater.inflate(R.layout.adapter_postbar_item, null);
			holder.member_item_img = (ImageView) view
					.findViewById(R.id.member_item_img);
		}
		holder.member_item_sex = (ImageView) view.findViewById(R.id.member_item_sex);
		holder.member_item_name = (TextView) view.findViewById(R.id.member_item_name);
		holder.member_item_time = (TextView) view.findViewById(R.id.member_item_time);
		holder.postbar_item_type = (TextView) view.findViewById(R.id.postbar_item_type);
		holder.introduce_middle_content = (TextView) view
				.findViewById(R.id.introduce_middle_content);
		holder.tiezi_image1 = (ImageView) view.findViewById(R.id.tiezi_image1);
		holder.tiezi_image2 = (ImageView) view.findViewById(R.id.tiezi_image2);
		holder.tiezi_image3 = (ImageView) view.findViewById(R.id.tiezi_image3);
		holder.tiezi_zan = (TextView) view.findViewById(R.id.tiezi_zan);
		holder.phone_button_zan = (ImageView) view
				.findViewById(R.id.phone_button_zan);
		holder.tiezi_huifu = (TextView) view.findViewById(R.id.tiezi_huifu);
		holder.tiezi_hotelname = (TextView) view.findViewById(R.id.tiezi_hotelname);
		holder.introduce_bottom_distance = (RelativeLayout) view
				.findViewById(R.id.introduce_bottom_distance);
		holder.tiezi_distance = (TextView) view.findViewById(R.id.tiezi_distance);
		holder.tiezi_image_number = (TextView) view
				.findViewById(R.id.tiezi_image_number);
		holder.introduce_fengexian = (LinearLayout) view
				.findViewById(R.id.introduce_fengexian);
		// In this branch position is always below the list size, since the size index was handled
		// above.
		if (null != postbarArrayList && postbarArrayList.size() > position) {
			// Loads the avatar asynchronously from the bean's postPictures URL.
			BitmapCircularTask task = new BitmapCircularTask(holder.member_item_img);
			task.execute(postbarArrayList.get(position).getPostPictures());
			holder.member_item_sex.setVisibility(View.VISIBLE);
			// Only these two sex values show an icon; any other value hides it.
			if (postbarArrayList.get(position).getSex().equals("男")) {
				holder.member_item_sex
						.setBackgroundResource(R.drawable.cent_icon_boy_n);
			} else if (postbarArrayList.get(position).getSex().equals("女")) {
				holder.member_item_sex
						.setBackgroundResource(R.drawable.cent_icon_girl_n);
			} else {
				holder.member_item_sex.setVisibility(View.GONE);
			}
			// "1" means the current user has already praised this post; any other value shows the
			// unpraised hand.
			if (postbarArrayList.get(position).getIsNotSomePraise().equals("1")) {
				holder.phone_button_zan
						.setBackgroundResource(R.drawable.zan_hand_click);
			} else {
				holder.phone_button_zan
						.setBackgroundResource(R.drawable.zan_hand_normal);
			}
			// holder.leCodeOrCellPhone is set further down in this bind, before any click can
			// fire, so the profile opens for this row's poster.
			holder.member_item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, PersonalDataActivity.class);
					it.putExtra("leCodeOrCellPhone",holder.leCodeOrCellPhone);
					context.startActivity(it);
				}
			});
			// 点赞
			holder.phone_button_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles praise. The bean is changed first so a later rebind shows the new
					// state; the request is then sent on a separate thread.
					if (postbarArrayList.get(position).getIsNotSomePraise()
							.equals("1")) {
						// 取消点赞
						postbarArrayList.get(position).setIsNotSomePraise("0");
						// The count is kept as a string in the bean. Cancelling never goes below
						// zero: "0" stays "0" and "5" becomes "4".
						int count = Integer.parseInt(postbarArrayList.get(position)
								.getSomePraiseNumber());
						if (count > 0) {
							count = count - 1;
						}
						postbarArrayList.get(position).setSomePraiseNumber(String.valueOf(count));
						holder.tiezi_zan.setText(String.valueOf(count));
						holder.phone_button_zan.setBackgroundResource(R.drawable.zan_normal);
						// type=2 marks a cancel and type=1 below marks a praise. The URL is stored
						// in the shared field that the thread reads.
						url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone="
								+ user
								+ "&tid="
								+ postbarArrayList.get(position).getId()
								+ "&type=2";
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Server.gettoCircleResponse(url,
											application);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						// Stops here so the praise branch below does not run and undo the cancel.
						return;
					}
					postbarArrayList.get(position).setIsNotSomePraise("1");
					int count = Integer.parseInt(postbarArrayList.get(position)
							.getSomePraiseNumber());
					// Example: "4" becomes 5, which is written back to the bean and the label.
					count = count + 1;
					postbarArrayList.get(position).setSomePraiseNumber(String.valueOf(count));
					holder.tiezi_zan.setText(String.valueOf(count));
					holder.phone_button_zan.setBackgroundResource(R.drawable.zan_click);
					url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone="
							+ user
							+ "&tid="
							+ postbarArrayList.get(position).getId()
							+ "&type=1";
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Server.gettoCircleResponse(url, application);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			// Sizes the thumbnails from the screen width. At 1080 px: height (1080-10)/3 = 356 and
			// width (1080-15)/3 = 355.
			DisplayMetrics dm = new DisplayMetrics();  
			((MyReplyActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// One LayoutParams object is shared by all three images, so they always have the same
			// size.
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) holder.tiezi_image1.getLayoutParams();
			layoutParam.height = (width-10)/3;
			layoutParam.width = (width-15)/3;
			holder.tiezi_image1.setLayoutParams(layoutParam);
			holder.tiezi_image2.setLayoutParams(layoutParam);
			holder.tiezi_image3.setLayoutParams(layoutParam);
			// 帖子图片
			if (postbarArrayList.get(position).getImageCompressList() != null && postbarArrayList.get(position).getImageCompressList().length > 0) {
				holder.introduce_fengexian.setVisibility(View.VISIBLE);
				holder.tiezi_image2.setVisibility(View.VISIBLE);
				holder.tiezi_image3.setVisibility(View.VISIBLE);
				holder.tiezi_image_number.setVisibility(View.VISIBLE);
				holder.tiezi_image_number.setText("共" + postbarArrayList.get(position).getImageCompressList().length + "张");
				if (postbarArrayList.get(position).getImageCompressList().length >=3) {
					BitmapCircularTask1 task1 = new BitmapCircularTask1(holder.tiezi_image1);
					task1.execute(postbarArrayList.get(position).getImageCompressList()[0]);
					BitmapCircularTask1 task2 = new BitmapCircularTask1(holder.tiezi_image2);
					task2.execute(postbarArrayList.get(position).getImageCompressList()[1]);
					BitmapCircularTask1 task3 = new BitmapCircularTask1(holder.tiezi_image3);
					task3.execute(postbarArrayList.get(position).getImageCompressList()[2]);
				}else{
					// i == 0 first hides images 2 and 3; i == 1 then shows image2 again when a
					// second URL exists.
					for (int i = 0; i < postbarArrayList.get(position).getImageCompressList().length; i++) {
						if (i == 0) {
							BitmapCircularTask1 task1 = new BitmapCircularTask1(holder.tiezi_image1);
							task1.execute(postbarArrayList.get(position).getImageCompressList()[0]);
							holder.tiezi_image2.setVisibility(View.INVISIBLE);
							holder.tiezi_image3.setVisibility(View.INVISIBLE);
							holder.tiezi_image_number.setVisibility(View.INVISIBLE);
						}
						if (i == 1) {
							holder.tiezi_image2.setVisibility(View.VISIBLE);
							BitmapCircularTask1 task2 = new BitmapCircularTask1(holder.tiezi_image2);
							task2.execute(postbarArrayList.get(position).getImageCompressList()[1]);
						}
					}
				}
			} else {
					// With no compressed images, the separator is removed and the count label is
					// hidden.
					holder.introduce_fengexian.setVisibility(View.GONE);
					holder.tiezi_image_number.setVisibility(View.INVISIBLE);
			}
			// Saved for the avatar click listener set above.
			holder.leCodeOrCellPhone = postbarArrayList.get(position).getPosterID();
			holder.member_item_name.setText(postbarArrayList.get(position).getPosterNickname());
			String sdate = "";
			// Expects server time as "yyyy-MM-dd HH:mm:ss". If parsing fails, sdate stays empty
			// and the time label is blank.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				sdate = Utils.getTimeFormatText(sdf.parse(postbarArrayList.get(position).getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.member_item_time.setText(sdate);
			holder.introduce_middle_content.setText(postbarArrayList.get(position).getTiebaMessage());
			holder.postbar_item_type.setText(postbarArrayList.get(position).getTypeName());
			holder.tiezi_zan.setText(postbarArrayList.get(position).getSomePraiseNumber());
			holder.tiezi_huifu.setText(postbarArrayList.get(position).getTotalResponses());
			holder.tiezi_hotelname.setText(postbarArrayList.get(position).getWineshopName());
			holder.introduce_bottom_distance.setVisibility(View.VISIBLE);
			// A missing or empty distance hides the distance row. Pages loaded by MyReplyListTask
			// always set it to empty.
			if (postbarArrayList.get(position).getDistance()== null || postbarArrayList.get(position).getDistance().equals("")) {
				holder.introduce_bottom_distance.setVisibility(View.GONE);
			}else{
				BigDecimal b = null;
				Double d = Double.parseDouble(postbarArrayList.get(position).getDistance());
				String Distace = "";
				// Only values strictly above 1000 switch to km. 1234.5 becomes 1.2345 and rounds
				// half-up to 1.23km. 876.4 rounds to 876m, and exactly 1000 shows as 1000m.
				if (d > 1000) {
					d = d /1000;
					b = new BigDecimal(d);
					double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					Distace = f1 + "km";
				}else{
					b = new BigDecimal(d);
					int l = (int) b.setScale(0,BigDecimal.ROUND_HALF_UP).doubleValue();
					Distace = l + "m";
				}
				holder.tiezi_distance.setText(Distace);
			}
		}
	}
		return view;
	}

	/**
	 * Holds the views found during one bind, plus the poster id that the avatar click reads.
	 */
	class ViewHolder {
		private ImageView member_item_img,tiezi_image1,tiezi_image2,tiezi_image3,phone_button_zan;
		private TextView member_item_name, member_item_time,
				introduce_middle_content, tiezi_zan, postbar_item_type,
				tiezi_huifu,tiezi_hotelname, tiezi_distance,tiezi_image_number;
		private RelativeLayout introduce_bottom_distance;
		private ImageView member_item_sex;
		private LinearLayout introduce_fengexian;
		private String leCodeOrCellPhone;
	}
	
	/**
	 * The page URL is fixed at construction; execute runs run on a new thread, which fetches and
	 * then parses.
	 */
	class MyReplyListTask implements Runnable {
		String url;

		public MyReplyListTask(String method,String cellPhone,
				String pageNum) {
			// Example: method getEvaluateTieba, the user's phone and pageNum "3" give a GET asking
			// for the third page of that user's posts.
			this.url = Server.HOST + "/3H_Android_Service/android.action?"
				   + method+ "&leCodeOrCellPhone="
					+ cellPhone
					+ "&pageNum="
					+ pageNum;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// connServerForResult returns an empty string on a non-200 status or an I/O failure.
			// new JSONObject("") then throws JSONException, and the catch below rolls back num.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				int errorCode = (Integer) jsonObject.get("errorCode");
				// Only errorCode 1 is treated as success; any other value rolls back num so
				// load-more can request the same page again.
				if (errorCode == 1) {
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("hotelTiebaList");
					final ArrayList<PostBarListBean> page = new ArrayList<PostBarListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							PostBarListBean postbarinfo = new PostBarListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
							// getString throws JSONException when a key is missing, which jumps to
							// the catch and discards the whole page, not just this item.
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id");
								postbarinfo.setId(id);
							}
							if (jsonObj.getString("title") != null) {
								String title = jsonObj.getString("title");
								postbarinfo.setTitle(title);
							}
							if (jsonObj.getString("typeName") != null) {
								String typeName = jsonObj.getString("typeName");
								postbarinfo.setTypeName(typeName);
							}
							// The key is first read as a string only for the null check; the value
							// itself is then taken as a JSONArray. An empty array leaves the
							// bean's list unset, which getView treats as having no images.
							if (jsonObj.getString("imageList") != null) {
								JSONArray imageList = (JSONArray) jsonObj.get("imageList");
								if (imageList != null && imageList.length() > 0) {
									String[] imglist = new String[imageList.length()];
									for (int j = 0; j < imageList.length(); j++) {
										JSONObject jsonObjurl = (JSONObject) imageList.opt(j);
										if (jsonObjurl.getString("imageURL") != null) {
											imglist[j] = jsonObjurl.getString("imageURL");
										}
									}
									postbarinfo.setImageList(imglist);
								}
							}
							// The compressed URLs are the ones getView shows as thumbnails; the
							// full imageList is only stored on the bean.
							if (jsonObj.getString("imageCompressList") != null) {
								JSONArray imageCompressList = (JSONArray) jsonObj.get("imageCompressList");
								if (imageCompressList != null && imageCompressList.length() > 0) {
									String[] imgcompresslist = new String[imageCompressList.length()];
									for (int j = 0; j < imageCompressList.length(); j++) {
										JSONObject jsonObjurl = (JSONObject) imageCompressList.opt(j);
										if (jsonObjurl.getString("imageCompressURL") != null) {
											imgcompresslist[j] = jsonObjurl.getString("imageCompressURL");
										}
									}
									postbarinfo.setImageCompressList(imgcompresslist);
								}
							}
							if (jsonObj.getString("tiebaMessage") != null) {
								String tiebaMessage = jsonObj.getString("tiebaMessage");
								postbarinfo.setTiebaMessage(tiebaMessage);
							}
							if (jsonObj.getString("wid") != null) {
								String wid = jsonObj.getString("wid");
								postbarinfo.setWid(wid);
							}
							if (jsonObj.getString("wineshopName") != null) {
								String wineshopName = jsonObj.getString("wineshopName");
								postbarinfo.setWineshopName(wineshopName);
							}
							if (jsonObj.getString("posterID") != null) {
								String posterID = jsonObj.getString("posterID");
								postbarinfo.setPosterID(posterID);
							}
							if (jsonObj.getString("posterID") != null) {
								String posterID = jsonObj.getString("posterID");
								postbarinfo.setPosterID(posterID);
							}
							if (jsonObj.getString("posterNickname") != null) {
								String posterNickname = jsonObj.getString("posterNickname");
								postbarinfo.setPosterNickname(posterNickname);
							}
							if (jsonObj.getString("age") != null) {
								String age = jsonObj.getString("age");
								postbarinfo.setAge(age);
							}
							if (jsonObj.getString("sex") != null) {
								String sex = jsonObj.getString("sex");
								postbarinfo.setSex(sex);
							}
							if (jsonObj.getString("time") != null) {
								String time = jsonObj.getString("time");
								postbarinfo.setTime(time);
							}
							if (jsonObj.getString("totalResponses") != null) {
								String totalResponses = jsonObj.getString("totalResponses");
								postbarinfo.setTotalResponses(totalResponses);
							}
							if (jsonObj.getString("somePraiseNumber") != null) {
								String somePraiseNumber = jsonObj.getString("somePraiseNumber");
								postbarinfo.setSomePraiseNumber(somePraiseNumber);
							}
							if (jsonObj.getString("isNotSomePraise") != null) {
								String isNotSomePraise = jsonObj.getString("isNotSomePraise");
								postbarinfo.setIsNotSomePraise(isNotSomePraise);
							}
							if (jsonObj.getString("postPictures") != null) {
								String postPictures = jsonObj.getString("postPictures");
								postbarinfo.setPostPictures(postPictures);
							}
							// Distance is always cleared here, so getView hides the distance row
							// for every appended post.
							postbarinfo.setDistance("");
							if (jsonObj.getString("imageNumber") != null) {
								String imageNumber = jsonObj.getString("imageNumber");
								postbarinfo.setImageNumber(imageNumber);
							}
							// Items are collected in a local list first, so the shared list is
							// only changed on the main thread.
							page.add(postbarinfo);
						}
					}
					// Appends on the main looper because the adapter's list is read by getView on
					// the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							postbarArrayList.addAll(page);
						}
					});
					((MyReplyActivity)context).adapternotify();
				} else {
					// Undoes the page number set by the load-more tap, so the guard there allows
					// another request for the same page.
					num--;
				}
			} catch (JSONException e) {
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		/**
		 * Creates a new DefaultHttpClient for each call. Exceptions are printed and swallowed, so
		 * callers only ever get a string, possibly empty.
		 */
		private String connServerForResult(String url) {
			HttpGet httpRequest = new HttpGet(url);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 leaves the result empty, which the parser then handles
				// as a failed page.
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
}
