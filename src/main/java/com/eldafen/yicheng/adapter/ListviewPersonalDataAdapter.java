/*
 * Shows a user's profile header followed by that user's posts, loading the posts in pages of 10.
 * Position 0 is the header, built from the strings given to the constructor. Positions 1 to size
 * map to personDataArrayList at position minus 1. Position size+1 is a load-more footer, present
 * only when the list holds a positive multiple of 10. Tapping the footer starts
 * GetOthersInformation on a new thread; it parses the page, posts the new entries to the main
 * thread and calls the activity's adapternotify. The click raises the page counter num, and the
 * worker lowers it when a page fails.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.PersonalDataListBean;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.BitmapCircularTask1;
import com.eldafen.yicheng.common.BitmapDownRelTask;
import com.eldafen.yicheng.common.SyncImageLoader1;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;

import java.io.IOException;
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

public class ListviewPersonalDataAdapter extends BaseAdapter {

	/**
	 * Cast to PersonalDataActivity when a page arrives, so it must be that activity.
	 */
	public Context mcontext;

	protected LayoutInflater inflater;

	/**
	 * The caller's list itself, not a copy; it grows only through the Runnable posted by
	 * GetOthersInformation.
	 */
	ArrayList<PersonalDataListBean> personDataArrayList;

	protected int current_position = -1;
	// 页数
	private volatile int num = 1;

	// 个人账户
	private String leCodeOrCellPhone;
	// 用户背景图
	private String backgroundPictureURL;
	// 头像
	private String portrait;
	// 昵称
	private String nickname;
	// 性别
	private String sex;
	// 年龄
	private String age;
	// 地区
	private String area;
	// 个性签名
	private String personalizedSignature;

	/**
	 * Searched by tag in imageLoadListener to find the row that a loaded image belongs to.
	 */
	private ListView mListView;

	// 异步下载图片
	SyncImageLoader1.OnImageLoadListener imageLoadListener = new SyncImageLoader1.OnImageLoadListener() {

		// t is a row position, matched by value against the Integer tag that getView sets. A row
		// that is off screen, or reused for another position, is not found, and the image is
		// dropped.
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			Log.i("------------", "--------------drawable ----" + drawable);
			View view = mListView.findViewWithTag(t);
			if (view == null) {
				return;
			}
			ImageView iv = (ImageView) view.findViewById(R.id.reply_img);
			if (drawable != null) {
				iv.setBackgroundDrawable(drawable);
				drawable.setCallback(null);
				System.gc();
			}
		}

		// Load failures are ignored, leaving whatever background the row already has.
		@Override
		public void onError(Integer t) {

		}
	};

	/**
	 * The profile strings are kept as given and read only when the header row is built; nothing
	 * here refreshes them later.
	 */
	public ListviewPersonalDataAdapter(
			Context mcontext,
			ArrayList<PersonalDataListBean> personDataArrayList,
			ListView mListView, String leCodeOrCellPhone,
			String backgroundPictureURL, String portrait, String nickname,
			String sex, String age, String area, String personalizedSignature) {
		this.mcontext = mcontext;
		this.inflater = LayoutInflater.from(mcontext);
		this.personDataArrayList = personDataArrayList;

		this.leCodeOrCellPhone = leCodeOrCellPhone;
		this.backgroundPictureURL = backgroundPictureURL;
		this.portrait = portrait;
		this.nickname = nickname;
		this.sex = sex;
		this.age = age;
		this.area = area;
		this.personalizedSignature = personalizedSignature;

		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		// Example: 0 posts give 1 (header only); 10 give 12, with the footer at 11; 13 give 14,
		// with no footer, because a short page ends the list.
		if (personDataArrayList.size() > 0 && personDataArrayList.size() % 10 == 0) {
			return personDataArrayList.size() + 2;
			
		}
		else {
			return personDataArrayList.size() + 1;
			
		}
	}

	@Override
	public Object getItem(int position) {
		// Header (0) and footer (size+1) map to null; every other position shifts down by one to
		// skip the header.
		return position < 1 || position > personDataArrayList.size() ? null : personDataArrayList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The header is inflated fresh each time, so every bind starts a new background and
		// portrait download.
		if (position == 0) {
			convertView = inflater.inflate(
					R.layout.personal_data_listview_item1, null);
			ViewHolder holder = new ViewHolder();

			holder.setting_up = (RelativeLayout) convertView
					.findViewById(R.id.setting_up);
			holder.cover_user_photo = (ImageView) convertView
					.findViewById(R.id.cover_user_photo);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.member_item_sex = (ImageView) convertView
					.findViewById(R.id.member_item_sex);
			holder.user_area = (TextView) convertView
					.findViewById(R.id.user_area);
			holder.user_signature = (TextView) convertView
					.findViewById(R.id.user_signature);
			// 背景图不为空时下载背景图
			if (backgroundPictureURL != null
					&& !backgroundPictureURL.equals("")) {
				BitmapDownRelTask task = new BitmapDownRelTask(
						holder.setting_up);
				task.execute(backgroundPictureURL);
			}

			// Only the two gender values choose an icon; null or any other value hides it, and
			// GONE frees its space.
			if (sex != null && sex.equals("男")) {
				holder.member_item_sex.setBackgroundResource(R.drawable.cent_icon_boy_n);
			} else if (sex != null && sex.equals("女")) {
				holder.member_item_sex.setBackgroundResource(R.drawable.cent_icon_girl_n);
			} else {
				holder.member_item_sex.setVisibility(View.GONE);
			}

			if (portrait != null && !portrait.equals("")) {
				BitmapCircularTask task = new BitmapCircularTask(
						holder.cover_user_photo);
				task.execute(portrait);
			}
			holder.user_name.setText(nickname);
			holder.user_area.setText(area);
			holder.user_signature.setText(personalizedSignature);
		} else if (position == personDataArrayList.size() + 1) {
			convertView = inflater.inflate(R.layout.item_loadmore_view, null);

			RelativeLayout item_loadmore_progressBar_relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_loadmore_progressBar_relativeLayout);

			TextView item_loadmore_textView = (TextView) convertView
					.findViewById(R.id.item_loadmore_textView);

			item_loadmore_textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The footer sits at size+1, so at first size minus position is -1. Example:
					// with 10 posts the footer is at 11; after a page of 10 is added, an old
					// footer still holding 11 gives 20 - 11 = 9 and starts nothing.
					if (personDataArrayList.size() % 10 == 0 && num <= personDataArrayList.size() / 10
							&& (personDataArrayList.size() - position <= 2)) {
						// num starts at 1, so the first click requests page 2.
						// While a page is on its way (num past the pages held) a click asks nothing.
						num = personDataArrayList.size() / 10 + 1;
						GetOthersInformation beerTask = new GetOthersInformation(
								"getOthersInformation", leCodeOrCellPhone,
								num + "");
						beerTask.execute();
					}
				}
			});

		} else {
			// A recycled header or footer view has no reply_img, so the next block inflates a
			// fresh post layout.
			if ((convertView == null) && (inflater != null))
				convertView = inflater.inflate(R.layout.personal_data_item,
						null);
			final ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.reply_img = ((ImageView) convertView
						.findViewById(R.id.reply_img));
			}
			// 复用的视图不是动态条目时重新加载布局
			if (holder.reply_img == null) {
				if (inflater != null)
					convertView = this.inflater.inflate(
							R.layout.personal_data_item, null);
				holder.reply_img = ((ImageView) convertView
						.findViewById(R.id.reply_img));
			}
			holder.reply_time = ((TextView) convertView
					.findViewById(R.id.reply_time));
			holder.reply_content = ((TextView) convertView
					.findViewById(R.id.reply_contents));

			// This Integer tag is the one imageLoadListener matches with findViewWithTag.
			convertView.setTag(Integer.valueOf(position));

			// The default head background is set before the URL check, so a recycled view never
			// keeps another post's background.
			holder.reply_img.setBackgroundResource(R.drawable.head);
			
			// The header offset means position-1 must be below size; position equal to size is
			// still a valid post.
			if ((personDataArrayList != null)
					&& (personDataArrayList.size() > position-1)) {

				if ((personDataArrayList.get(position-1).getUrl() != null)
						&& (!personDataArrayList.get(position-1).getUrl().equals(""))) {
					holder.reply_img.setVisibility(View.VISIBLE);
					BitmapCircularTask1 task1 = new BitmapCircularTask1(
							holder.reply_img);
					task1.execute(personDataArrayList.get(position-1).getUrl());
				} else {
					// INVISIBLE keeps the image's space in the layout.
					holder.reply_img.setVisibility(View.INVISIBLE);
				}
				String sdate = "";
				// Times arrive as yyyy-MM-dd HH:mm:ss and are reworded by Utils.getTimeFormatText;
				// a time that fails to parse shows as empty.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(personDataArrayList.get(position-1).getTime());
					sdate = Utils.getTimeFormatText(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.reply_time.setText(sdate);
				holder.reply_content.setText(personDataArrayList.get(position-1).getContent());
			}
			return convertView;
		}
		return convertView;
	}

	class GetOthersInformation implements Runnable {
		String url;

		/**
		 * The account and page number are joined into the URL as given.
		 */
		public GetOthersInformation(String method,
				String leCodeOrCellPhone, String pageNum) {
			// 连接URL,下载Json字符串
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method + "&leCodeOrCellPhone=" + leCodeOrCellPhone
					+ "&pageNum=" + pageNum;
		}

		/**
		 * Each call starts a new, unpooled thread that runs run.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			String strResult;
			strResult = connServerForResult(url); // 连接用户信息
			// A failed request returns an empty string, which the JSONObject constructor rejects,
			// so num drops back.
			parseJsonMulti(strResult);
		}

		// 解析返回的JSON数据
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// Only errorCode 1 adds posts. Any other code, or a missing key, lowers num so the
				// footer can ask for the same page again.
				int errorCode = (Integer) jsonObject.get("errorCode");
				if (errorCode == 1) {
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("tiebaList");
					final ArrayList<PersonalDataListBean> page = new ArrayList<PersonalDataListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							PersonalDataListBean personaldatainfo = new PersonalDataListBean();

							JSONObject jsonObj = (JSONObject) arrayadList
									.opt(i);
							// A missing id, imageCompressList, tiebaMessage or time makes
							// getString throw and ends the parse. The posts read so far are
							// dropped and the activity is not notified.
							if (jsonObj.getString("id") != null) {
								String tid = jsonObj.getString("id").toString();
								personaldatainfo.setTid(tid);
							}

							// Only the first image's imageCompressURL is kept. An empty list
							// leaves the URL unset, and the row then hides its picture.
							if (jsonObj.getString("imageCompressList") != null) {
								JSONArray imageCompressList = (JSONArray) jsonObj
										.get("imageCompressList");
								if (imageCompressList != null
										&& imageCompressList.length() > 0) {
									JSONObject jsonObjurl = (JSONObject) imageCompressList
											.opt(0);
									if (jsonObjurl.getString("imageCompressURL") != null) {
										String url = jsonObjurl
												.getString("imageCompressURL");
										personaldatainfo.setUrl(url);
									}
								}
							}

							if (jsonObj.getString("tiebaMessage") != null) {
								String content = jsonObj
										.getString("tiebaMessage");
								personaldatainfo.setContent(content);
							}
							if (jsonObj.getString("time") != null) {
								String time = jsonObj.getString("time");
								personaldatainfo.setTime(time);

							}

							page.add(personaldatainfo);
						}
					}
					// Posts join the list on the main thread, and adapternotify is then called
					// once for the page.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							personDataArrayList.addAll(page);
						}
					});
					((PersonalDataActivity) mcontext).adapternotify();
				} else {
					num--;
				}
			} catch (JSONException ex) {
				num--;
				System.out.println("Jsons parse error !");
				ex.printStackTrace();
			}
		}

		// 接收接口返回字符串
		private String connServerForResult(String strUrl) {
			// Returns the body only for HTTP 200. Any other status, or a protocol or I/O error,
			// gives an empty string.
			HttpGet httpRequest = new HttpGet(strUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取得返回的字符串
					strResult = EntityUtils.toString(httpResponse
							.getEntity());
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
	 * One holder type serves both header and post rows; each getView branch fills only its own
	 * fields, and the holder is not kept.
	 */
	class ViewHolder {
		private RelativeLayout setting_up;
		private ImageView cover_user_photo;
		private TextView user_name;
		private ImageView member_item_sex;
		private TextView user_area;
		private TextView user_signature;

		private ImageView reply_img;
		private TextView reply_time;
		private TextView reply_content;
	}
}
