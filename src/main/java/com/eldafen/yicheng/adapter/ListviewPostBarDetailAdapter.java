/*
 * Shows one forum post and its replies in a ListView. Row 0 draws the post from the
 * PostBarListBean, the rows after it draw the replies held in the shared list, and a load-more row
 * follows when the replies fill whole pages. Row 0 also wires the praise toggle, which changes the
 * count on screen and reports the change to the server on a background thread, or sends a user who
 * isn't logged in to the login screen. Tapping load-more starts GetHoteltiebaContent, which
 * fetches and parses the next page on its own thread and appends it to the list on the main
 * thread. The loading flag, set on the main thread and cleared after the append or on failure,
 * keeps a second request from starting.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.PostBarDetailBean;
import com.eldafen.yicheng.bean.PostBarListBean;
import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.BitmapCircularTask1;
import com.eldafen.yicheng.common.SyncImageLoader1;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.ui.PostBarDetailActivity;
import com.eldafen.yicheng.ui.PostBarImageShow;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;

import java.io.IOException;
import java.math.BigDecimal;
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

public class ListviewPostBarDetailAdapter extends BaseAdapter {

	/**
	 * Replies in display order: list element i-1 is shown at row i. The constructor keeps the
	 * caller's list itself, so pages appended here and reloads made by the caller are both seen by
	 * the adapter.
	 */
	ArrayList<PostBarDetailBean> pbDetailArrayList;
	private PostBarListBean postbarbean;
	protected LayoutInflater inflater;
	public Context mcontext;
	protected int current_position = -1;
	private String tid;
	private ListView mListView;
	private BaseApplication application;
	/**
	 * Shared by both praise branches: each click writes its request URL here, and the thread it
	 * starts reads the field when it runs.
	 */
	private String url = "";
	/**
	 * Page number most recently requested, computed from the reply count as size/10+1, so 10 held
	 * replies ask for page 2 and 20 ask for page 3.
	 */
	private int num = 1;
	// A page on its way: no other is asked. The page asked follows the rows held, also after the
	// activity reloads page 1 into this list.
	private volatile boolean loading = false;

	/**
	 * tid identifies the post and goes into both the praise and the page requests; listView is
	 * kept so imageLoadListener can find rows by their tag.
	 */
	public ListviewPostBarDetailAdapter(Context context,
			ArrayList<PostBarDetailBean> pbDetailArrayList,
			PostBarListBean postbarbean, ListView listView, String tid) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		this.postbarbean = postbarbean;
		this.pbDetailArrayList = pbDetailArrayList;
		this.tid = tid;
		this.mListView = listView;

	}

	/**
	 * For example, 10 replies give 12 rows, 7 replies give 8 rows, and an empty list gives only
	 * the post row.
	 */
	@Override
	public int getCount() {
		// row 0 is the post itself; a load-more row follows when the replies fill whole pages of 10
		return pbDetailArrayList.size() > 0
				&& pbDetailArrayList.size() % 10 == 0 ? pbDetailArrayList.size() + 2
				: pbDetailArrayList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The post row and the load-more row have no reply and yield null; with 10 replies,
		// position 11 gives null and position 3 gives the element at index 2.
		return position < 1 || position > pbDetailArrayList.size() ? null : pbDetailArrayList
				.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view1 = null;
		if (position == 0) {
			Log.i("-----------------------", "------------convertView---position-------------"+position);
			// The post row is inflated fresh on every call and convertView is ignored, so its
			// holder and listeners always belong to this new view.
			view1 = inflater.inflate(R.layout.postbar_detail_listview_item1,
					null);
			final ViewHolder holder = new ViewHolder();
			holder.member_item_img = (ImageView) view1.findViewById(R.id.member_item_img);
			holder.member_item_sex = (ImageView) view1.findViewById(R.id.member_item_sex);
			holder.member_item_name = (TextView) view1.findViewById(R.id.member_item_name);
			holder.postbar_item_time = (TextView) view1.findViewById(R.id.postbar_item_time);
			holder.postbar_item_type = (TextView) view1.findViewById(R.id.postbar_item_type);
			holder.introduce_middle_content = (TextView) view1.findViewById(R.id.introduce_middle_content);
			holder.gridview_image = (GridView) view1.findViewById(R.id.gridview_image);
			holder.tiezi_zan = (TextView) view1.findViewById(R.id.tiezi_zan);
			holder.phone_button_zan = (ImageView) view1.findViewById(R.id.phone_button_zan);
			holder.tiezi_huifu = (TextView) view1.findViewById(R.id.tiezi_huifu);
			holder.tiezi_hotelname = (TextView) view1.findViewById(R.id.tiezi_hotelname);

			holder.introduce_bottom_distance = (RelativeLayout) view1
					.findViewById(R.id.introduce_bottom_distance);
			holder.tiezi_distance = (TextView) view1.findViewById(R.id.tiezi_distance);

			// Praise state "1" means this user has already praised the post, and the button starts
			// with the matching drawable.
			if (postbarbean.getIsNotSomePraise().equals("1")) {
				holder.phone_button_zan.setBackgroundResource(R.drawable.zan_hand_click);
			} else {
				holder.phone_button_zan.setBackgroundResource(R.drawable.zan_hand_normal);
			}
			holder.phone_button_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a user whose activity flag islogin is "1" can toggle the praise; anyone
					// else is sent to PersonLoginActivity with type "1".
					if(((PostBarDetailActivity)mcontext).islogin!=null && ((PostBarDetailActivity)mcontext).islogin.equals("1")){
					// The count and the icon change at once, before the server answers; the
					// request's result is never read back, so the state on screen stands whatever
					// the call returns.
					if (postbarbean.getIsNotSomePraise().equals("1")) {
						postbarbean.setIsNotSomePraise("0");
						int i = Integer.parseInt(postbarbean
								.getSomePraiseNumber());
						// Unpraising never takes the count below zero: a stored 0 stays 0.
						if (i > 0) {
							i--;
						}
						postbarbean.setSomePraiseNumber(i + "");
						holder.tiezi_zan.setText(i + "");
						holder.phone_button_zan
								.setBackgroundResource(R.drawable.zan_normal);
						// type=2 withdraws a praise and type=1 below adds one; the cellphone value
						// comes from the activity's user field.
						url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone="
								+ ((PostBarDetailActivity)mcontext).user
								+ "&tid=" + tid + "&type=2";
						// The request runs off the main thread, and any exception is only printed.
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
					} else {
						postbarbean.setIsNotSomePraise("1");
						int i = Integer.parseInt(postbarbean
								.getSomePraiseNumber());
						i++;
						postbarbean.setSomePraiseNumber(i + "");
						holder.tiezi_zan.setText(i + "");
						holder.phone_button_zan
								.setBackgroundResource(R.drawable.zan_click);
						url = Server.HOST + "/3H_Android_Service/android.action?getSomePraise&cellPhone="
								+ ((PostBarDetailActivity)mcontext).user
								+ "&tid=" + tid + "&type=1";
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
					}
					}else{
						Intent it = new Intent(mcontext,PersonLoginActivity.class);
						it.putExtra("type", "1");
						mcontext.startActivity(it);
					}
				}
			});
			if (postbarbean != null
					&& postbarbean.getPostPictures() != null) {
				BitmapCircularTask bitmapCircularTask = new BitmapCircularTask(
						holder.member_item_img);
				bitmapCircularTask.execute(postbarbean
						.getPostPictures());
			}

			holder.member_item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mcontext, PersonalDataActivity.class);
					// The poster's ID is passed to the profile screen as leCodeOrCellPhone.
					it.putExtra("leCodeOrCellPhone", postbarbean.getPosterID());
					mcontext.startActivity(it);
				}
			});

			// The boy icon is shown for "男" and the girl icon for "女"; any other value, including
			// null, hides the icon.
			if (postbarbean != null && postbarbean.getSex() != null
					&& postbarbean.getSex().equals("男")) {
				holder.member_item_sex
						.setBackgroundResource(R.drawable.cent_icon_boy_n);
			} else if (postbarbean != null && postbarbean.getSex() != null
					&& postbarbean.getSex().equals("女")) {
				holder.member_item_sex
						.setBackgroundResource(R.drawable.cent_icon_girl_n);
			} else {
				holder.member_item_sex.setVisibility(View.GONE);
			}

			if (postbarbean != null) {
				holder.member_item_name.setText(postbarbean
						.getPosterNickname());
				holder.postbar_item_time.setText(postbarbean.getTime()
						.substring(0, postbarbean.getTime().length() - 3));
				holder.postbar_item_type.setText(postbarbean
						.getTypeName());
				holder.introduce_middle_content.setText(postbarbean
						.getTiebaMessage());
				holder.tiezi_zan.setText(postbarbean.getSomePraiseNumber());
				holder.tiezi_huifu.setText(postbarbean
						.getTotalResponses());
				holder.tiezi_hotelname.setText(postbarbean
						.getWineshopName());
				if (postbarbean.getDistance() != null
						&& !postbarbean.getDistance().equals("")) {
					// Distances above 1000 m are shown in km rounded half-up to two places,
					// anything else as whole metres: 2500 gives 2.5 and "2.5km" (doubleValue drops
					// the trailing zero), 1234.5 gives "1.23km", 350.6 gives "351m", and exactly
					// 1000 stays "1000m".
					Double d = Double.parseDouble(postbarbean.getDistance());
					String dis = "";
					if (d > 1000) {
						d = d / 1000;
						BigDecimal b = new BigDecimal(d);
						double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						dis = "" + f1 + "km";
					} else {
						BigDecimal b = new BigDecimal(d);
						int l = (int) b.setScale(0, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						dis = "" + l + "m";
					}
					holder.tiezi_distance.setText(dis);
				} else {
					holder.introduce_bottom_distance.setVisibility(View.GONE);
				}
				if (postbarbean.getImageCompressList() != null
						&& postbarbean.getImageCompressList().length > 0) {
					DisplayMetrics dm = new DisplayMetrics();
					((PostBarDetailActivity) mcontext).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);

					// Each grid row of three thumbnails is (width-10)/3 high plus spacing: up to 3
					// images take one row, 4 to 6 take two, more take three. On a 1080-pixel
					// screen, 1070/3 is 356, which gives heights of 363, 722 or 1081.
					int width = dm.widthPixels;
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.gridview_image
							.getLayoutParams();
					if (postbarbean
							.getImageCompressList().length <= 3) {
						linearParams.height = (width - 10) / 3 + 7;
					} else if (postbarbean
							.getImageCompressList().length > 3
							&& postbarbean
									.getImageCompressList().length <= 6) {
						linearParams.height = (width - 10) / 3 * 2 + 10;
					} else {
						linearParams.height = (width - 10) / 3 * 3 + 13;
					}
					linearParams.width = width;
					holder.gridview_image
							.setLayoutParams(linearParams);
					holder.gridview_image
							.setAdapter(new GridViewImageAdapter(
									mcontext,
									postbarbean.getImageCompressList()));
					holder.gridview_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View v, int position, long id) {
							// The viewer receives the tapped index, one-based, as a string,
							// together with the full image list, while the grid itself shows the
							// compressed list.
							Intent it = new Intent(
									mcontext,
									PostBarImageShow.class);
							it.putExtra("num", (position + 1) + "");
							it.putExtra("imageList",
									postbarbean.getImageList());
							mcontext.startActivity(it);
						}
					});
				}
			}

		}
		else if (position == pbDetailArrayList.size() + 1) {
			// This row exists only when getCount adds it, that is, when the reply count is a
			// nonzero multiple of 10.
			view1 = inflater.inflate(R.layout.item_loadmore_view, null);
			RelativeLayout layout = (RelativeLayout) view1
					.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
			TextView loadmoreTextView = (TextView) view1
					.findViewById(R.id.item_loadmore_textView);
			
			loadmoreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Setting loading here on the main thread, before the worker starts, stops a
					// second tap from sending the same page again.
					if (pbDetailArrayList.size() % 10 == 0 && !loading
							&& pbDetailArrayList.size() - position <= 2) {
						loading = true;
						num = pbDetailArrayList.size() / 10 + 1;
						GetHoteltiebaContent beerTask = new GetHoteltiebaContent(
								"getHoteltiebaContent", tid, "", num + "");
						beerTask.execute();
					}
				}
			});
		}
		else {
			// A recycled convertView may be the post or load-more layout, which has no reply_img;
			// that case is caught below and a reply layout is inflated instead.
			if (convertView == null && inflater != null) {
				convertView = inflater.inflate(
						R.layout.layout_reply_list_item, null);
			}
			final ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.reply_img = (ImageView) convertView
						.findViewById(R.id.reply_img);
			}
			if (holder.reply_img == null) {
				if (inflater != null) {
					convertView = inflater.inflate(
							R.layout.layout_reply_list_item, null);
				}
				holder.reply_img = (ImageView) convertView
						.findViewById(R.id.reply_img);
			}
			holder.reply_name = (TextView) convertView
					.findViewById(R.id.reply_name);
			holder.reply_time = (TextView) convertView
					.findViewById(R.id.reply_time);
			holder.reply_content = (TextView) convertView
					.findViewById(R.id.reply_content);
			// The tag is the row position, which imageLoadListener uses to find this row again.
			convertView.setTag(position);

			// The listener reads the reply through the position captured when the row was bound.
			holder.reply_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mcontext, PersonalDataActivity.class);
					it.putExtra("leCodeOrCellPhone", pbDetailArrayList.get(position - 1).getUid());
					mcontext.startActivity(it);
				}
			});

			// The row is filled only while the list still holds its element.
			if (pbDetailArrayList != null
					&& pbDetailArrayList.size() > position - 1) {
				BitmapCircularTask1 task = new BitmapCircularTask1(holder.reply_img);
				task.execute(pbDetailArrayList.get(position - 1).getPictures());
				holder.reply_name.setText(pbDetailArrayList.get(position - 1)
						.getNickname());
				holder.reply_time.setText(pbDetailArrayList.get(position - 1)
						.getUpdatetime());
				// A reply aimed at another user is shown as "@nickname:message"; a null or empty
				// receiver shows the message alone.
				if(pbDetailArrayList.get(position - 1).getReceiverNickname()!=null 
						&& !pbDetailArrayList.get(position - 1).getReceiverNickname().equals("")){
					holder.reply_content.setText("@"+pbDetailArrayList.get(position - 1).getReceiverNickname()+":"+pbDetailArrayList.get(position - 1).getMessage());
				}else{
				holder.reply_content.setText(pbDetailArrayList.get(position - 1)
						.getMessage());
				}
			}
			view1 = convertView;
		}
		return view1;
	}

	/**
	 * A plain bundle of view references. A new one is made on each getView call and is not stored
	 * on the view, which carries the position tag instead.
	 */
	class ViewHolder {
		private TextView member_item_name, tiezi_hotelname,
				tiezi_huifu, postbar_item_time, tiezi_zan, tiezi_distance,
				postbar_item_type, introduce_middle_content;
		private RelativeLayout introduce_bottom_distance;
		private ImageView reply_img, member_item_img, member_item_sex, phone_button_zan;
		private TextView reply_name, reply_time, reply_content;
		private GridView gridview_image;
	}

	/**
	 * Fetches one page of replies for a post. The URL is built once in the constructor from the
	 * action name, the post id, the phone-or-code value and the page number, and execute runs the
	 * fetch and the parse on a new thread.
	 */
	class GetHoteltiebaContent implements Runnable {
		String url;

		public GetHoteltiebaContent(String method, String id,
				String leCodeOrCellPhone, String pageNum) {
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method
					+ "&id="
					+ id
					+ "&leCodeOrCellPhone="
					+ leCodeOrCellPhone + "&pageNum=" + pageNum;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			String strResult = connServerForResult(url); // 调用服务器
			
			parseJsonMulti(strResult); // 解析数据
		}

		/**
		 * Success needs errorCode 1, and the rows come from tiebaMessageList. An empty body from a
		 * failed request makes the JSONObject constructor throw, which ends in the catch and
		 * clears loading. getString throws on a missing key, so one incomplete element drops the
		 * whole page.
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if ((Integer) jsonObject.get("errorCode") == 1) {
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("tiebaMessageList");
					// The page is built on the worker thread and appended on the main thread, so
					// the list the adapter reads changes only on that thread. Loading is cleared
					// after the append, so the next tap computes its page from the grown count.
					final ArrayList<PostBarDetailBean> page = new ArrayList<PostBarDetailBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							PostBarDetailBean postbardetailinfo = new PostBarDetailBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id").toString();
								postbardetailinfo.setId(id);
							}
							if (jsonObj.getString("uid") != null) {
								String uid = jsonObj.getString("uid")
										.toString();
								postbardetailinfo.setUid(uid);
							}
							if (jsonObj.getString("receiverNickname") != null) {
								String receiverNickname = jsonObj
										.getString("receiverNickname");
								postbardetailinfo
										.setReceiverNickname(receiverNickname);
							}
							if (jsonObj.getString("pictures") != null) {
								String pictures = jsonObj
										.getString("pictures");
								postbardetailinfo.setPictures(pictures);
							}
							if (jsonObj.getString("nickname") != null) {
								String nickname = jsonObj
										.getString("nickname");
								postbardetailinfo.setNickname(nickname);
							}
							if (jsonObj.getString("message") != null) {
								String message = jsonObj
										.getString("message");
								postbardetailinfo.setMessage(message);
							}
							if (jsonObj.getString("updatetime") != null) {
								String updatetime = jsonObj
										.getString("updatetime");
								postbardetailinfo.setUpdatetime(updatetime);
							}
							page.add(postbardetailinfo);
						}
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							pbDetailArrayList.addAll(page);
							loading = false;
						}
					});
					((PostBarDetailActivity) mcontext).adapternotify();
				} else {
					// For any other errorCode nothing is appended and the flag is cleared, so
					// another tap can ask again.
					loading = false;
				}
			} catch (JSONException e) {
				loading = false;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		/**
		 * Returns the body only for HTTP 200; any other status, and any protocol or IO error,
		 * gives an empty string.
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
	 * Callback for SyncImageLoader1, keyed by row position. It finds the reply row through the tag
	 * set in getView and paints the image as the avatar background. If the row is no longer on
	 * screen the lookup returns null and the image is dropped; errors are ignored.
	 */
	SyncImageLoader1.OnImageLoadListener imageLoadListener = new SyncImageLoader1.OnImageLoadListener() {
		@Override
		public void onError(Integer position) {
		}

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			Log.i("------------", "--------------drawable ----" + drawable);
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.reply_img);
				if (drawable != null) {
					iv.setBackgroundDrawable(drawable);
					drawable.setCallback(null);
					System.gc();
				}
			}
		}
	};

}
