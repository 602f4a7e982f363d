/*
 * Drives a hotel detail list. Position 0 is a grid of room styles, position 1 is the hotel's
 * introduction with phone and map buttons, and each later position shows the room from
 * hotelArrayList at position minus 2. When a room row near the end of a full page of ten is drawn,
 * a HotelListTask fetches the next page on its own thread. It parses the JSON there, then appends
 * the rooms to the same list on the main thread and calls notifyDataSetChanged. The field num is
 * shared by both threads as the last page requested, and it is lowered again when a fetch fails.
 * The scroll listener locks the SyncImageLoader while the list moves and calls loadImage once it
 * stops; the image listener finds rows by their Integer tag.
 */
package com.eldafen.yicheng.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HoteldetailListInfo;
import com.eldafen.yicheng.bean.RoomStyleBean;
import com.eldafen.yicheng.common.SyncImageLoader;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.ui.BDMapActivity;
import com.eldafen.yicheng.ui.PickDetailActivityTest;
import com.eldafen.yicheng.ui.RoomStyleGridviewActivity;
import com.eldafen.yicheng.ui.UPhoneActivity;
import com.eldafen.yicheng.ui.WebViewActivity;

import java.io.IOException;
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

public class ListviewFXdetail extends BaseAdapter {
	protected LayoutInflater inflater;
	protected int current_position = -1;
	public Context mcontext;
	/**
	 * Held as a field but replaced on every getView call. Rows never keep it as a tag, so each
	 * call fills only the fields its row type uses.
	 */
	private ViewHolder holder = null;

	SyncImageLoader syncImageLoader;
	ArrayList<HoteldetailListInfo> hotelArrayList;
	ArrayList<RoomStyleBean> roomStyleArrayList;
	/**
	 * Volatile because getView writes it on the UI thread and parseJsonMulti lowers it on the
	 * worker thread. It starts at 1.
	 */
	private volatile int num = 1;
	/**
	 * These strings default to empty, so constructors that skip them still pass non-null values to
	 * setText and intent extras.
	 */
	private String id = "";
	private String wineshopName = "";
	private String wineshopDesc = "";
	private String address = "";
	private String telephone = "";
	private String Lon = "";
	private String Lat = "";
	private ListView mListView;

	/**
	 * Sets only the context and inflater. The list, loader and ListView stay null, so the rest of
	 * the adapter needs one of the other constructors.
	 */
	public ListviewFXdetail(Context context) {
		this.mcontext = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves the hotel text fields empty and roomStyleArrayList null, which row 0 reads.
	 */
	public ListviewFXdetail(Context context, String id,
			ArrayList<HoteldetailListInfo> hotelArrayList, ListView listView) {
		this.mcontext = context;
		this.inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		this.hotelArrayList = hotelArrayList;
		this.id = id;
		mListView = listView;
	}

	/**
	 * The lists are held by reference, so later pages are appended to the caller's hotelArrayList
	 * object.
	 */
	public ListviewFXdetail(Context context, String id,
			ArrayList<HoteldetailListInfo> hotelArrayList, ListView listView,
			String wineshopName, String wineshopDesc, String address,
			String telephone, String Lon, String Lat,
			ArrayList<RoomStyleBean> roomStyleArrayList) {
		this.wineshopName = wineshopName;
		this.wineshopDesc = wineshopDesc;
		this.address = address;
		this.telephone = telephone;
		this.mcontext = context;
		this.inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		this.hotelArrayList = hotelArrayList;
		this.roomStyleArrayList = roomStyleArrayList;
		this.id = id;
		this.Lon = Lon;
		this.Lat = Lat;
		mListView = listView;
	}

	@Override
	public int getCount() {
		// 前两行为房型网格和酒店介绍
		return hotelArrayList.size() + 2;
	}

	@Override
	public Object getItem(int position) {

		// The two header rows have no data item. For example, with 10 rooms the count is 12 and
		// positions 2 to 11 map to list indexes 0 to 9.
		if (position < 2 || position >= getCount()) {
			return null;
		}
		Log.i("-----------------------", "------------hotelArrayList.get(position-2)-------------"+String.valueOf(hotelArrayList.get(position-2)));
		return hotelArrayList.get(position-2);
	}

	@Override
	public long getItemId(int position) {
		// The id is position plus 2, while getItem reads index position minus 2, so position 2 has
		// id 4 and item index 0.
		return position + 2;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Negative for the two header rows, but it is only used in the room branch.
		int myPosition =position-2;
		// Every branch inflates a new view and ignores convertView, since the three row kinds use
		// different layouts.
		if (position == 0) {
			Log.i("-----------------------", "------------convertView---position-------------"+position);
			convertView = inflater.inflate(R.layout.gridview_roomstyle, null);
			holder = new ViewHolder();

			holder.gridview_roomstyle = (GridView) convertView.findViewById(R.id.gridview_roomstyle);

			// The context must be a PickDetailActivityTest, or this cast throws.
			DisplayMetrics dm = new DisplayMetrics();
			((PickDetailActivityTest) mcontext).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.gridview_roomstyle
					.getLayoutParams(); // 取控件当前的布局参数

			// Up to four styles fit one row of four cells, and more get two rows. For example,
			// width 1080 gives 1070 / 4 = 267, so the height is 274 for one row or 544 for two.
			// Nine or more styles still get only two rows of height.
			if (roomStyleArrayList.size() <= 4) {
				linearParams.height = (width - 10) / 4 + 7;
			} else {
				linearParams.height = ((width - 10) / 4) * (2) + 10;
			}
			linearParams.width = width;
			holder.gridview_roomstyle.setLayoutParams(linearParams);
			holder.gridview_roomstyle.setAdapter(new GridViewAdapter(mcontext,
					roomStyleArrayList));

			holder.gridview_roomstyle
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// 全部房型
							String[] roomIdm = new String[roomStyleArrayList.size()];
							String[] roomImgMUrl = new String[roomStyleArrayList.size()];
							String[] roomWineshopType = new String[roomStyleArrayList.size()];
							for (int i = 0; i < roomStyleArrayList.size(); i++) {
								roomIdm[i] = roomStyleArrayList.get(i).getIdm();
								roomImgMUrl[i] = roomStyleArrayList.get(i).getImgMUrl();
								roomWineshopType[i] = roomStyleArrayList.get(i).getWineshopType();
							}
							Intent intent = new Intent(mcontext, RoomStyleGridviewActivity.class);
							intent.putExtra("roomIdm", roomIdm);
							intent.putExtra("roomImgMUrl", roomImgMUrl);
							intent.putExtra("roomWineshopType", roomWineshopType);
							mcontext.startActivity(intent);
						}
					});

		} else if (position == 1) {
			Log.i("-----------------------", "------------convertView---position-------------"+position);
			convertView = inflater.inflate(R.layout.activity_hoteldetail_item1,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.introduce_middle_title);

			holder.intruduction = (TextView) convertView
					.findViewById(R.id.introduce_middle_content);
			holder.address = (TextView) convertView
					.findViewById(R.id.introduce_bottom_address_text);
			holder.phone_button = (Button) convertView
					.findViewById(R.id.phone_button_detail);
			holder.address_btn = (RelativeLayout) convertView
					.findViewById(R.id.introduce_bottom_address);

			holder.name.setText(wineshopName);
			holder.intruduction.setText(wineshopDesc);
			holder.address.setText(address);

			// Without a non-empty number, the phone button gets no click handler at all.
			if (null != telephone && !telephone.equals("")) {
				holder.phone_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mcontext,
								UPhoneActivity.class);
						intent.putExtra("telNum", telephone);
						mcontext.startActivity(intent);
					}
				});
			}

			// The map button is always clickable and passes Lon and Lat as given, which may be
			// empty strings.
			holder.address_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mcontext, BDMapActivity.class);
					intent.putExtra("lon", Lon);
					intent.putExtra("lat", Lat);
					mcontext.startActivity(intent);
				}
			});

		} else {
			Log.i("-----------------------", "------------convertView---myPosition-------------"+position);
			convertView = inflater.inflate(R.layout.activity_hoteldetai_item2,
					null);
			holder = new ViewHolder();
			holder.imgview1 = (SmartImageView) convertView.findViewById(R.id.img_cover);
			holder.price = (TextView) convertView.findViewById(R.id.text_price);
			holder.quanjing_big = (SmartImageView) convertView.findViewById(R.id.quanjing_big);
			// With no pivot given, the spin turns once for one second about the view's top-left
			// corner.
			Animation rotateAnimation = new RotateAnimation(0,360);
			rotateAnimation.setDuration(1000);
			holder.quanjing_big.startAnimation(rotateAnimation);
			holder.style_name = (TextView) convertView.findViewById(R.id.style_name);
			// The Integer tag lets imageLoadListener find this row again through findViewWithTag.
			convertView.setTag(myPosition);

			// The placeholder background stays behind the image that setImageUrl loads.
			holder.imgview1.setBackgroundResource(R.drawable.hotel_pretermission);
			if(hotelArrayList != null){
				holder.imgview1.setImageUrl(hotelArrayList.get(myPosition)
						.getRoomPanoramaImgMUrl());
	
				// With no price, the text view keeps whatever the layout gives it.
				if(hotelArrayList.get(myPosition).getPrice() != null && !hotelArrayList.get(myPosition).getPrice().equals("")){
					holder.price.setText(hotelArrayList.get(myPosition)
							.getPrice()+"元/晚");
				}
	
				holder.style_name.setText(hotelArrayList.get(myPosition)
						.getWineshopType());
	
				// The panorama icon is clickable only with a non-empty URL, and is hidden
				// otherwise.
				if((null != hotelArrayList.get(myPosition).getRoomPanoramaURL())&& !hotelArrayList.get(myPosition).getRoomPanoramaURL().equals("")){
					holder.quanjing_big.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// If Utils.isNetworkAvailable returns true, the panorama opens at
							// once. Otherwise a dialog asks whether to open it over the mobile
							// network, and only the positive button opens it.
							boolean islink = Utils.isNetworkAvailable(mcontext);
							if(islink){
								// position is final and captured, so position minus 2 is the same
								// index as myPosition.
								String url = hotelArrayList.get(position-2).getRoomPanoramaURL();
								Intent intent = new Intent(mcontext, WebViewActivity.class);
								intent.putExtra("url", url);
								mcontext.startActivity(intent);
							}else{
								AlertDialog dialog = new AlertDialog.Builder(mcontext)
								.create();
						dialog.setTitle("提示");
						dialog.setMessage("是否使用移动网打开全景预览？");
						// Can be canceled by clicking outside the dialog-box
						dialog.setCanceledOnTouchOutside(true);
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String url = hotelArrayList.get(position-2).getRoomPanoramaURL();
										Intent intent = new Intent(mcontext, WebViewActivity.class);
										intent.putExtra("url", url);
										mcontext.startActivity(intent);
									}
								});
						// Cancel does nothing beyond the dialog's own dismissal.
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						dialog.show();
							}
						}
					});
				}else{
					holder.quanjing_big.setVisibility(View.GONE);
				}
	
				// 接近列表末尾且当前页已满时加载下一页
				if (hotelArrayList.size() % 10 == 0 && num <= hotelArrayList.size() / 10 && hotelArrayList.size() - position <= 2) {
					// num starts at 1, so the first extra request asks for page 2. Example: with
					// 10 entries, drawing list position 8 or later fires it. A size not divisible
					// by 10 is taken as a short last page, so no more requests follow.
					// While a page is on its way (num past the pages held) no other is asked.
					num = hotelArrayList.size() / 10 + 1;
					// The request carries the hotel id and the new page number. It returns at
					// once, and the rows appear later through notifyDataSetChanged on the main
					// thread.
					HotelListTask beerTask = new HotelListTask("getWineshopinfo", id, String.valueOf(num));
					beerTask.execute();
				}
			}
		}
		return convertView;
	}

	/**
	 * Only the fields matching the row type being built are assigned.
	 */
	class ViewHolder {
		private TextView price;
		private SmartImageView imgview1;
		private SmartImageView quanjing_big;
		private TextView intruduction;
		private TextView address;
		private TextView name;
		private Button phone_button;
		private TextView style_name;
		private RelativeLayout address_btn;
		private GridView gridview_roomstyle;
	}



	/**
	 * Hands the ListView's visible range to the loader, then unlocks it. When the last visible
	 * position reaches getCount(), end becomes getCount() + 1; for example, a count of 12 gives
	 * 13.
	 */
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() + 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	/**
	 * 滚动监听
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both kinds of scrolling lock the loader. Going idle sets the limit to the visible
			// rows and unlocks it.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable0,
				Drawable drawable1) {
			// t is the row tag set in getView. The lookup returns null once that row is off
			// screen. Only drawable1 is applied, as the background of the cover image.
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.img_cover);
				if (drawable1 != null) {
					iv.setBackgroundDrawable(drawable1);
				}
			}

		}

		@Override
		public void onError(Integer t) {
		}
	};

	// 下面是酒店房间信息的拆分内容
	class HotelListTask implements Runnable {

		String url;

		public HotelListTask(String method, String id, String pageNum) {
			// The method name sits right after "?" as a bare parameter, and all values are
			// concatenated as given. For example, method getWineshopinfo with page 2 ends in
			// "?getWineshopinfo&id=" plus the id plus "&pageNum=2".
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&id=" + id
					+ "&pageNum=" + pageNum;
			Log.i("---------------------", "----------------xxurl-----------"+url);
		}

		/**
		 * Each call starts a new thread, and nothing waits for it.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// The download and the parsing both run on the worker thread. Only the toast and the
			// list update are posted to the main looper.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				// An empty result from connServerForResult fails here with JSONException, which
				// rolls num back so the same page can be asked again.
				JSONObject jsonObject = new JSONObject(strResult);

				// Any errorCode other than 1 lowers num and shows a toast. No rows are added.
				if (((Integer) jsonObject.get("errorCode")) != 1) {
					num--;
					// Toast 只能在主线程显示
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mcontext, "网络异常。。。", Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					JSONArray arrayadList = null;
					// get throws JSONException when the key is absent, which lands in the catch
					// below.
					arrayadList = (JSONArray) jsonObject.get("wineshopDetailList");
					Log.i("-------------", "-------------------------------wineshopList---"+arrayadList.length());
					if (arrayadList != null) {
						// Rooms are gathered in a local list off the main thread, so the adapter's
						// shared list changes only on the UI thread.
						final ArrayList<HoteldetailListInfo> page = new ArrayList<HoteldetailListInfo>();
						for (int i = 0; i < (arrayadList.length()); i++) {
							HoteldetailListInfo hotelinfo = new HoteldetailListInfo();
							JSONObject jsonObj = (JSONObject) arrayadList
									.opt(i);
							// getString throws JSONException when a key is absent, which ends the
							// loop. The entries read before that are dropped with the page.
							if (jsonObj.getString("idm") != null) {
								String id = jsonObj.getString("idm").toString();
								hotelinfo.setIdm(id);
								Log.i("-------------", "---------------------id-------------"+id);
							}
							if (jsonObj.getString("imgMUrl") != null) {
								String imgMUrl = jsonObj.getString("imgMUrl").toString();
								Log.i("-------------", "---------------------imgMUrl-------------"+imgMUrl);
								hotelinfo.setImgMUrl(imgMUrl);
							}
							if (jsonObj.getString("wineshopType") != null) {
								String wineshopType = jsonObj.getString("wineshopType");
								hotelinfo.setWineshopType(wineshopType);
								Log.i("-------------", "---------------------wineshopType-------------"+wineshopType);
							}
							if (jsonObj.getString("remainRooms") != null) {
								String remainRooms = jsonObj
										.getString("remainRooms");

								hotelinfo.setRemainRooms(remainRooms);
								Log.i("-------------", "---------------------remainRooms-------------"+remainRooms);
							}
							if (jsonObj.getString("price") != null) {
								String price = jsonObj.getString("price");

								hotelinfo.setPrice(price);
								Log.i("-------------", "---------------------price-------------"+price);
							}
							if (jsonObj.getString("roomPanoramaImgMUrl") != null) {
								hotelinfo.setRoomPanoramaImgMUrl(jsonObj.getString("roomPanoramaImgMUrl"));
							}
							if (jsonObj.getString("roomPanoramaURL") != null) {
								hotelinfo.setRoomPanoramaURL(jsonObj.getString("roomPanoramaURL"));
							}

							page.add(hotelinfo);
						}
						// 在主线程追加房间并通知列表显示
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The redraw that follows can run the page check in getView again,
								// which fires the next request if the new size is another multiple
								// of ten.
								hotelArrayList.addAll(page);
								notifyDataSetChanged();
							}
						});
					}
				}
			} catch (JSONException e) {
				// Any parse failure rolls num back by one, so drawing near the end again can
				// repeat the request.
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);
			// The result stays empty on a non-200 status or a caught exception, and the parser
			// then fails on it.
			String strResult = "";
			try {
				// A new DefaultHttpClient is created for each request.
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
