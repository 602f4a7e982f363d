/*
 * Backs a list of forum posts held as PostBarListBean objects and adds one trailing "load more"
 * row whenever the post count is a nonzero multiple of ten. getView either builds that trailing
 * row or fills a post row. Avatars and thumbnails load through bitmap tasks, and taps open the
 * profile, login or image viewer screens. A praise tap changes the bean and the shown count at
 * once, then sends a request on a background thread. The inner PostBarListTask fetches the next
 * page over HTTP on its own thread, parses the JSON into beans, posts their append to the main
 * looper and asks the hosting PostBarActivity to refresh. The context must be a PostBarActivity,
 * because getView and the task both cast it to that type.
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
import com.eldafen.yicheng.ui.PostBarActivity;
import com.eldafen.yicheng.ui.PostBarImageShow;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class PostBarAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;

	/**
	 * Backing list read by getCount and getView. addItem, refreshItem, the praise listeners and
	 * the page task all change it, so it stays the single source for every row.
	 */
	ArrayList<PostBarListBean> postbarArrayList;
	/**
	 * Holds the most recent praise request URL. It is written on the UI thread just before the
	 * background thread that sends it is started.
	 */
	private String url = "";
	private Context context;
	
	/**
	 * Number of the last page asked for. It starts at 1 and is incremented before each load-more
	 * request, so the first extra request asks for page 2, then 3, and so on.
	 */
	private int num = 1;
	/**
	 * Sent as the id query parameter of every page request built by the load-more row.
	 */
	private String id = "";
	
	private BaseApplication application;
	
	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show on
	 * the next notifyDataSetChanged.
	 */
	public PostBarAdapter(Context context,String id,ArrayList<PostBarListBean> postbarArrayList) {
		this.context = context;
		this.id = id;
		this.postbarArrayList = postbarArrayList;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends in place to the current list, so a list shared with the caller grows too, then
	 * redraws.
	 */
	public void addItem(ArrayList<PostBarListBean> postbarArrayList) { 
		this.postbarArrayList.addAll(postbarArrayList); 
		notifyDataSetChanged(); 
	}
	
	// 刷新
	public void refreshItem(ArrayList<PostBarListBean> padinfoList) {
		// A null argument keeps the current data but still notifies, so the call also works as a
		// plain redraw.
		if (padinfoList != null) {
			this.postbarArrayList = padinfoList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row is added only when the size is a nonzero multiple of ten, which is taken
		// to mean a full page that may have more after it. For example, 20 posts give 21 rows with
		// row 20 as load-more, 15 posts give 15 rows, and an empty list gives 0.
		return postbarArrayList.size() != 0 && postbarArrayList.size() % 10 == 0 ? postbarArrayList.size() + 1 : postbarArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// The extra load-more position has no bean, so callers get null for it.
		return position >= postbarArrayList.size() ? null : postbarArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Only the extra row counted by getCount has a position equal to the list size.
		if (position == postbarArrayList.size()) {
			// Trailing "load more" row
			view = inflater.inflate(R.layout.item_loadmore_view, null);
			RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
			TextView Btn = (TextView) view.findViewById(R.id.item_loadmore_textView);
			Btn.setVisibility(View.GONE);
			Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here position equals the list size, so the second test holds. The first test
					// stops further requests once a page comes back with fewer than ten posts and
					// leaves the size off a multiple of ten.
					if (postbarArrayList.size() %10 == 0 && postbarArrayList.size()-position <= 2) {
						 num++;
						 // Uses the static user and whetherCurrent values from PostBarActivity,
						 // with type fixed at "1" and the page number just incremented.
						 PostBarListTask postBarListTask = new PostBarListTask("getHoteltieba",id,PostBarActivity.user,"1",PostBarActivity.whetherCurrent,""+(num));
						 postBarListTask.execute();
					}
				}
			});
		} else {

			// Reuses a recycled row when there is one; the check that follows handles a recycled
			// load-more row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_postbar_item, null);
			}
			
			// A new holder is made on every call and is not stored in a view tag, so every view
			// lookup repeats on each bind.
			final ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.member_item_img = (ImageView) convertView.findViewById(R.id.member_item_img);
			}
			// A recycled "load more" row lacks the item views, so inflate a fresh item
			if (holder.member_item_img == null) {
				convertView = inflater.inflate(R.layout.adapter_postbar_item, null);
				holder.member_item_img = (ImageView) convertView.findViewById(R.id.member_item_img);
			}

			holder.member_item_sex = (ImageView) convertView.findViewById(R.id.member_item_sex);
			holder.member_item_name = (TextView) convertView.findViewById(R.id.member_item_name);
			holder.member_item_time = (TextView) convertView.findViewById(R.id.member_item_time);
			holder.postbar_item_type = (TextView) convertView.findViewById(R.id.postbar_item_type);
			holder.introduce_middle_content = (TextView) convertView.findViewById(R.id.introduce_middle_content);
			holder.tiezi_image1 = (ImageView) convertView.findViewById(R.id.tiezi_image1);
			holder.tiezi_image2 = (ImageView) convertView.findViewById(R.id.tiezi_image2);
			holder.tiezi_image3 = (ImageView) convertView.findViewById(R.id.tiezi_image3);
			holder.tiezi_zan = (TextView) convertView.findViewById(R.id.tiezi_zan);
			holder.phone_button_zan = (ImageView) convertView.findViewById(R.id.phone_button_zan);
			holder.tiezi_huifu = (TextView) convertView.findViewById(R.id.tiezi_huifu);
			holder.tiezi_hotelname = (TextView) convertView.findViewById(R.id.tiezi_hotelname);
			holder.tiezi_distance = (TextView) convertView.findViewById(R.id.tiezi_distance);
			holder.tiezi_image_number = (TextView) convertView.findViewById(R.id.tiezi_image_number);
			holder.introduce_fengexian = (LinearLayout) convertView.findViewById(R.id.introduce_fengexian);

			// Guards against a position past the end of the list, for example if the list shrank
			// through refreshItem before redraw.
			if (postbarArrayList != null && postbarArrayList.size() > position) {
				// The avatar is fetched asynchronously from the bean's postPictures value into the
				// circular avatar view.
				BitmapCircularTask bcat = new BitmapCircularTask(holder.member_item_img);
				bcat.execute(postbarArrayList.get(position).getPostPictures());
				
				// Visibility is reset first because a recycled row may still have the icon hidden.
				// Values other than the two known sex strings hide it again.
				holder.member_item_sex.setVisibility(View.VISIBLE);
				if(postbarArrayList.get(position).getSex().equals("男")){
					holder.member_item_sex.setBackgroundResource(R.drawable.cent_icon_boy_n);
				}else if(postbarArrayList.get(position).getSex().equals("女")){
					holder.member_item_sex.setBackgroundResource(R.drawable.cent_icon_girl_n);
				}else{
					holder.member_item_sex.setVisibility(View.GONE);
				}

				// An isNotSomePraise of "1" marks the post as already praised by this user and
				// picks the clicked hand drawable.
				if (postbarArrayList.get(position).getIsNotSomePraise().equals("1")) {
					holder.phone_button_zan.setBackgroundResource(R.drawable.zan_hand_click);
				} else {
					holder.phone_button_zan.setBackgroundResource(R.drawable.zan_hand_normal);
				}

				// holder.leCodeOrCellPhone is assigned further down in this same call, before any
				// click can arrive, so the profile screen gets the poster id.
				holder.member_item_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,PersonalDataActivity.class);
						it.putExtra("leCodeOrCellPhone", holder.leCodeOrCellPhone);
						context.startActivity(it);
					}
				});

				holder.phone_button_zan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Praise needs the static login flag in PostBarActivity to equal "1".
						// Otherwise the tap only opens the login screen.
						if (PostBarActivity.islogin != null && PostBarActivity.islogin.equals("1")) {
							// Un-praise path: the count drops by one but never below zero, so "0"
							// stays 0. parseInt throws on a count that is not numeric.
							if (postbarArrayList.get(position).getIsNotSomePraise().equals("1")) {
								postbarArrayList.get(position).setIsNotSomePraise("0");
								int count = Integer.parseInt(postbarArrayList.get(position).getSomePraiseNumber());
								if (count > 0) {
									count = count - 1;
								}
								postbarArrayList.get(position).setSomePraiseNumber(String.valueOf(count));
								holder.tiezi_zan.setText(String.valueOf(count));
								holder.phone_button_zan.setBackgroundResource(R.drawable.zan_normal);
								// The un-praise request carries type=2, and the praise request
								// below carries type=1, together with the user and the post id.
								url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone=" + PostBarActivity.user + "&tid=" + postbarArrayList.get(position).getId() + "&type=2";
								// The request runs off the main thread. Failures are only printed,
								// and the local praise state and count are not rolled back.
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
							} else {
								// Praise path: mark the bean as praised and raise its count by
								// one, for example "4" becomes 5, before the request is sent.
								postbarArrayList.get(position).setIsNotSomePraise("1");
								int count = Integer.parseInt(postbarArrayList.get(position).getSomePraiseNumber());
								count = count + 1;
								postbarArrayList.get(position).setSomePraiseNumber(String.valueOf(count));
								holder.tiezi_zan.setText(String.valueOf(count));
								holder.phone_button_zan.setBackgroundResource(R.drawable.zan_click);
								url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone=" + PostBarActivity.user + "&tid=" + postbarArrayList.get(position).getId() + "&type=1";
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
						} else {
							// Not logged in: opens the login screen with type "1" instead of
							// changing anything.
							Intent it = new Intent(context,PersonLoginActivity.class);
							it.putExtra("type", "1");
							context.startActivity(it);
						}
					}
				});
				
				// Thumbnail size comes from the screen width. For a 1080 px screen the height is
				// (1080-10)/3 = 356 and the width is (1080-15)/3 = 355.
				DisplayMetrics dm = new DisplayMetrics();
				((PostBarActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tiezi_image1.getLayoutParams();
				params.height = (width-10)/3;
				params.width = (width-15)/3;

				// The same params object is given to all three thumbnails, so they always share
				// one size.
				holder.tiezi_image1.setLayoutParams(params);
				holder.tiezi_image2.setLayoutParams(params);
				holder.tiezi_image3.setLayoutParams(params);
				
				// Divider, second and third images and the count label are made visible first, and
				// the single-image case below then hides what it does not use.
				if(postbarArrayList.get(position).getImageCompressList() != null && postbarArrayList.get(position).getImageCompressList().length > 0){
					holder.introduce_fengexian.setVisibility(View.VISIBLE);
					holder.tiezi_image2.setVisibility(View.VISIBLE);
					holder.tiezi_image3.setVisibility(View.VISIBLE);
					holder.tiezi_image_number.setVisibility(View.VISIBLE);
					
					// The label shows the total number of compressed images, even when more than
					// three exist.
					holder.tiezi_image_number.setText("共"+postbarArrayList.get(position).getImageCompressList().length+"张");
					
					// With three or more images only the first three are loaded, and the rest are
					// reachable through the viewer.
					if(postbarArrayList.get(position).getImageCompressList().length>=3){
						BitmapCircularTask1 bcat1 = new BitmapCircularTask1(holder.tiezi_image1);
						bcat1.execute(postbarArrayList.get(position).getImageCompressList()[0]);
						
						BitmapCircularTask1 bcat2 = new BitmapCircularTask1(holder.tiezi_image2);
						bcat2.execute(postbarArrayList.get(position).getImageCompressList()[1]);
						
						BitmapCircularTask1 bcat3 = new BitmapCircularTask1(holder.tiezi_image3);
						bcat3.execute(postbarArrayList.get(position).getImageCompressList()[2]);
					}else{
						// With one image, index 0 hides images two and three and the count label.
						// With two, index 1 then shows image two again, so image three and the
						// label stay invisible.
						for(int i=0;i<postbarArrayList.get(position).getImageCompressList().length;i++){
							if(i == 0){
								BitmapCircularTask1 bcat1 = new BitmapCircularTask1(holder.tiezi_image1);
								bcat1.execute(postbarArrayList.get(position).getImageCompressList()[0]);
								holder.tiezi_image2.setVisibility(View.INVISIBLE);
								holder.tiezi_image3.setVisibility(View.INVISIBLE);
								holder.tiezi_image_number.setVisibility(View.INVISIBLE);
							}
							if(i == 1){
								holder.tiezi_image2.setVisibility(View.VISIBLE);
								BitmapCircularTask1 bcat2 = new BitmapCircularTask1(holder.tiezi_image2);
								bcat2.execute(postbarArrayList.get(position).getImageCompressList()[1]);
							}
						}
					}
				}else{
					// Posts without compressed images hide the divider and the count label.
					holder.introduce_fengexian.setVisibility(View.GONE);
					holder.tiezi_image_number.setVisibility(View.INVISIBLE);
				}

				// Each thumbnail opens PostBarImageShow with its own 1-based index as "num" and
				// the full-size imageList, so the viewer can start at the tapped image.
				holder.tiezi_image1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,PostBarImageShow.class);
						it.putExtra("num", "1");
						it.putExtra("imageList", postbarArrayList.get(position).getImageList());
						context.startActivity(it);
					}
				});
				
				holder.tiezi_image2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,PostBarImageShow.class);
						it.putExtra("num", "2");
						it.putExtra("imageList", postbarArrayList.get(position).getImageList());
						context.startActivity(it);
					}
				});
				
				holder.tiezi_image3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,PostBarImageShow.class);
						it.putExtra("num", "3");
						it.putExtra("imageList", postbarArrayList.get(position).getImageList());
						context.startActivity(it);
					}
				});

				// Poster id read by the avatar click listener set up above.
				holder.leCodeOrCellPhone = postbarArrayList.get(position).getPosterID();

				holder.member_item_name.setText(postbarArrayList.get(position).getPosterNickname());
				
				// Post time is parsed as "yyyy-MM-dd HH:mm:ss" and turned into display text by
				// Utils.getTimeFormatText. If parsing fails, the label is set to empty text.
				String sdate ="";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date bef;
				try {
					bef = sdf.parse(postbarArrayList.get(position).getTime());
					sdate = Utils.getTimeFormatText(bef);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				holder.member_item_time.setText(sdate);
				holder.introduce_middle_content.setText(postbarArrayList.get(position).getTiebaMessage());
				holder.postbar_item_type.setText(postbarArrayList.get(position).getTypeName());
				holder.tiezi_zan.setText(postbarArrayList.get(position).getSomePraiseNumber());
				holder.tiezi_huifu.setText(postbarArrayList.get(position).getTotalResponses());
				holder.tiezi_hotelname.setText(postbarArrayList.get(position).getWineshopName());

				// Distance in metres; shown in km with two decimals above 1000 m
				Double rounded=10.0;
				String dis="";
				// Double.valueOf throws on a distance string that is not numeric, and nothing here
				// catches it.
				Double distance = Double.valueOf(postbarArrayList.get(position).getDistance());
				// For example, 1234.5 becomes 1.2345, is rounded to 1.23 and shows "1.23km". 1500
				// shows "1.5km" because the double loses its trailing zero. 999.6 rounds to
				// "1000m", and exactly 1000 stays in metres.
				if(distance > 1000){
					rounded = distance /1000;
					BigDecimal bdecimal = new BigDecimal(rounded.doubleValue());
					rounded = bdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					dis = rounded + "km";
				}else{
					BigDecimal bdecimal = new BigDecimal(distance.doubleValue());
					rounded = bdecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					int metres = (int) rounded.doubleValue();
					dis = metres + "m";
				}
				
				holder.tiezi_distance.setText(dis);
			}
			// Whichever view was inflated or reused for the post becomes the returned row.
			view = convertView;
		}

		return view;
	}
	
	/**
	 * Per-bind references to the post row's child views, plus the poster id that the avatar
	 * listener reads.
	 */
	class ViewHolder {
		private ImageView member_item_img;
		private ImageView member_item_sex;
		private TextView member_item_name;
		private TextView postbar_item_type;
		private TextView introduce_middle_content;
		private TextView member_item_time;
		private ImageView tiezi_image1;
		private ImageView tiezi_image2;
		private ImageView tiezi_image3;
		private TextView tiezi_zan;
		private ImageView phone_button_zan;
		private TextView tiezi_huifu;
		private TextView tiezi_hotelname;
		private TextView tiezi_distance;
		private TextView tiezi_image_number;
		/**
		 * Poster id captured for the avatar click, not a view.
		 */
		private String leCodeOrCellPhone;
		private LinearLayout introduce_fengexian;
	}
	
	
	/**
	 * Loads one page of posts. execute starts a new thread each time it is called, and run fetches
	 * the page and then parses it on that thread.
	 */
	class PostBarListTask implements Runnable{
		String url;
		/**
		 * Builds the full request URL once from the method name and parameters. The values are
		 * concatenated without encoding.
		 */
		public PostBarListTask(String method,String id,String cellPhone,String type,String whetherCurrent,String pageNum){
			this.url = Server.HOST + "/3H_Android_Service/android.action?"
					+method+"&id="+id+"&cellPhone="+cellPhone+"&type="+type+"&whetherCurrent="
					+whetherCurrent+"&pageNum="+pageNum;
		}
		
		public void execute() {
			Thread mThread = new Thread(this);
			mThread.start();
		}

		@Override
		public void run() {
			// On any HTTP failure the result is an empty string. JSONObject then throws a
			// JSONException, which is caught below, so nothing is appended.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// The cast requires errorCode to arrive as a JSON integer, and only the value 1
				// leads to parsing the list.
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode == 1) {
					JSONArray arrayadList = (JSONArray) jsonObject.get("hotelTiebaList");
					final ArrayList<PostBarListBean> page = new ArrayList<PostBarListBean>();
					// JSONObject.getString throws JSONException when a key is absent, so one post
					// missing any read key ends parsing of the whole page through the catch below.
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							PostBarListBean postbarinfo = new PostBarListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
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
							// Full-size image URLs for the viewer. The array is set only when the
							// list is non-empty, so posts without images keep the bean's default.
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
							
							// Compressed thumbnail URLs that getView uses to show up to three
							// previews and the image count.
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
							if (jsonObj.getString("distance") != null) {
								String distance = jsonObj.getString("distance");
								postbarinfo.setDistance(distance);
							}
							if (jsonObj.getString("imageNumber") != null) {
								String imageNumber = jsonObj.getString("imageNumber");
								postbarinfo.setImageNumber(imageNumber);
							}
							page.add(postbarinfo);
						}
					}
					// The append is posted to the main looper so the list read by getView is
					// changed on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							postbarArrayList.addAll(page);
						}
					});
					((PostBarActivity)context).adapternotify();
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		/**
		 * Sends a blocking GET and returns the body only for HTTP 200. Any other status, or a
		 * protocol or IO error, gives an empty string.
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


	
		
}
