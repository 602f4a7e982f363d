/*
 * Backs a list of room-type search results that fills ten rows per page and is extended on demand.
 * When the row count is a multiple of 10, a final "load more" row is shown; clicking it starts a
 * HotelTypeSearchTask on a new thread. That task fetches the next page over HTTP, parses the JSON
 * into beans, appends them on the main thread, and calls adapternotify on the context, which must
 * be a ListviewStyle. The shared page counter num is advanced by that click and stepped back by
 * the worker thread when a request fails. A scroll listener pauses the image loader while
 * scrolling and resumes it for the visible rows once scrolling stops.
 */
package com.eldafen.yicheng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelSearchRequestBean;
import com.eldafen.yicheng.common.SyncImageLoader1;
import com.eldafen.yicheng.ui.ListviewStyle;
import com.eldafen.yicheng.ui.booking.BookingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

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

public class ListviewStyleAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater layoutInflater;
	ArrayList<HotelSearchRequestBean> arrayList = null;
	/**
	 * The highest page asked for so far. It is set from the UI thread and decremented from the
	 * worker thread on failure, hence volatile.
	 */
	private volatile int num = 1;
	/**
	 * These four search filters are fixed for the adapter's life and go unchanged into every page
	 * request; only the page number varies.
	 */
	private String Shotelstyle;
	private String Sstyle;
	private String Sprice;
	private String Sarea;

	private SyncImageLoader1 syncImageLoader;
	private ListView mListView;

	public ListviewStyleAdapter(Context context,
			ArrayList<HotelSearchRequestBean> catelist, String Shotelstyle,
			String Sstyle, String Sprice, String Sarea, ListView listView) {
		mContext = context;
		arrayList = catelist;
		layoutInflater = LayoutInflater.from(mContext);
		syncImageLoader = new SyncImageLoader1();
		this.Shotelstyle = Shotelstyle;
		this.Sstyle = Sstyle;
		this.Sprice = Sprice;
		this.Sarea = Sarea;
		mListView = listView;
		// ListView keeps a single scroll listener, so this replaces any listener the list already
		// had.
		mListView.setOnScrollListener(onScrollListener);
	}

	/**
	 * Empties the image loader's cache entry by entry, clears it, then asks for a garbage
	 * collection so the dropped images can be reclaimed.
	 */
	public void bmpDestroy() {
		// 清空图片缓存,释放内存
		Set<String> keyset = syncImageLoader.imageCache.keySet();
		Iterator<String> iterator = keyset.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			iterator.remove();
			syncImageLoader.imageCache.remove(key);
		}
		syncImageLoader.imageCache.clear();
		System.gc();
	}

	@Override
	public int getCount() {
		// An extra row is counted only when the size is a positive multiple of 10. For example, 20
		// items give 21 rows with a footer at position 20, 23 items give 23 rows with no footer,
		// and an empty list gives 0 rows.
		return arrayList.size() == 0 ? 0
				: (arrayList.size() % 10 == 0 ? arrayList.size() + 1 : arrayList
						.size());
	}

	@Override
	public Object getItem(int position) {
		// The footer position equals the list size and has no bean, so it yields null.
		return position >= arrayList.size() ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Since getCount adds at most one row, this position exists only when a footer is counted.
		if (position == arrayList.size()) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_loadmore_view, null);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.item_loadmore_progressBar_relativeLayout);

			TextView loadmoreTextView = (TextView) view
					.findViewById(R.id.item_loadmore_textView);
			loadmoreTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The next page is requested only while the size is still a multiple of 10.
					// num starts at 1, so the first click asks for pageNum 2.
					// While a page is on its way (num past the pages held) a click asks nothing.
					if (arrayList.size() % 10 == 0 && num <= arrayList.size() / 10) {
						// num is recomputed from the size rather than incremented. With 20 rows
						// and num at 2, it becomes 3 and page 3 is requested. If that request
						// fails, num-- brings it back to 2, so a later click passes the check and
						// retries.
						num = arrayList.size() / 10 + 1;
						new HotelTypeSearchTask("getWineshopSearch", Shotelstyle,
								Sarea, Sstyle, Sprice, String.valueOf(num)).execute();
					}
				}
			});

			return view;
		}

		final HotelSearchRequestBean sale = arrayList.get(position);

		// convertView is ignored, so every call inflates a fresh row.
		view = layoutInflater.inflate(R.layout.listview_roomstyle_item, null);

		SmartImageView iv = (SmartImageView) view.findViewById(R.id.ItemImage);
		// The position is stored as an Integer tag so that imageLoadListener can find this row
		// again with findViewWithTag.
		view.setTag(position);
		if (iv != null) {
			iv.setBackgroundResource(R.drawable.hotel_pretermission);
		}
		if (arrayList.size() > 0) {
			iv.setImageUrl(sale.getTypePic());
		}

		// The holder is built per call and never stored on the view; it only groups the lookups
		// below.
		ViewHolder holder = new ViewHolder();
		holder.style_hotelname = (TextView) view
				.findViewById(R.id.style_hotelname);
		holder.style_roomname = (TextView) view.findViewById(R.id.style_roomname);
		holder.style_price = (TextView) view.findViewById(R.id.style_price);
		holder.style_address = (TextView) view.findViewById(R.id.style_address);
		holder.reserve_btn = (RelativeLayout) view.findViewById(R.id.reserve_btn);

		if (sale != null) {
			holder.style_hotelname.setText(sale.getWineshopName());
			holder.style_roomname.setText(sale.getType());
			holder.style_price.setText(sale.getPrice());
			holder.style_address.setText(sale.getAddress());
		}

		holder.reserve_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sale != null) {
					// The booking screen receives one-element arrays holding this room's type and
					// id, plus the hotel telephone.
					Intent intent = new Intent(mContext, BookingActivity.class);
					String[] styles = { sale.getType() };
					String[] ids = { sale.getId() };
					intent.putExtra("styles", styles);
					intent.putExtra("ids", ids);
					intent.putExtra("telephone", sale.getTelephone());
					mContext.startActivity(intent);
				}
			}
		});
		return view;
	}

	class HotelTypeSearchTask implements Runnable {
		String url;

		public HotelTypeSearchTask(String getWineshopSearch, String Shotelstyle,
				String Sarea, String Sstyle, String Sprice, String Snum) {

			// The action name goes into the query with no key of its own, and all values are
			// concatenated exactly as given.
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ getWineshopSearch + "&style=" + Shotelstyle + "&area="
					+ Sarea + "&housetype=" + Sstyle + "&pricelevels="
					+ Sprice + "&pageNum=" + Snum;
			Log.i("---------------------",
					"----------------url-----------" + url);
		}

		public void execute() {
			// Each search runs on its own new thread, so the parsing happens off the UI thread.
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			// connServerForResult returns an empty string on a non-200 status or an I/O error. new
			// JSONObject("") then throws, so the catch below steps num back.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);

				Integer errorCode = (Integer) jsonObject.get("errorCode");
				// Only errorCode 1 is treated as success; any other value rolls back the page
				// counter.
				if (errorCode == 1) {
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("hotelTypeList");
					Log.i("-------------",
							"-------------------------------hotelTypeList---"
									+ arrayadList.length());

					// The page is filled on the worker thread and reaches arrayList only through
					// the main-thread post below, so the adapter's list is changed only on the UI
					// thread.
					final ArrayList<HotelSearchRequestBean> page = new ArrayList<HotelSearchRequestBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							HotelSearchRequestBean hotelinfo = new HotelSearchRequestBean();

							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);

							// getString throws JSONException when a key is missing. That ends the
							// loop, the rows read so far are dropped, and adapternotify is not
							// reached.
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id")
										.toString();
								hotelinfo.setId(id);
								Log.i("-------------",
										"---------------------id-------------"
												+ id);
							}
							if (jsonObj.getString("wineshopName") != null) {
								String wineshopName = jsonObj.getString(
										"wineshopName").toString();
								Log.i("-------------",
										"---------------------wineshopName-------------"
												+ wineshopName);
								hotelinfo.setWineshopName(wineshopName);
							}
							if (jsonObj.getString("type") != null) {
								String type = jsonObj.getString("type");
								hotelinfo.setType(type);
								Log.i("-------------",
										"---------------------type-------------"
												+ type);
							}
							if (jsonObj.getString("price") != null) {
								String price = jsonObj.getString("price");
								hotelinfo.setPrice(price);
								Log.i("-------------",
										"---------------------price-------------"
												+ price);
							}
							if (jsonObj.getString("address") != null) {
								String address = jsonObj
										.getString("address");
								hotelinfo.setAddress(address);
								Log.i("-------------",
										"---------------------address-------------"
												+ address);
							}
							if (jsonObj.getString("typePic") != null) {
								String typePic = jsonObj
										.getString("typePic");
								hotelinfo.setTypePic(typePic);
								Log.i("-------------",
										"---------------------typePic-------------"
												+ typePic);
							}
							if (jsonObj.getString("telephone") != null) {
								String telephone = jsonObj
										.getString("telephone");
								hotelinfo.setTelephone(telephone);
								Log.i("-------------",
										"---------------------telephone-------------"
												+ telephone);
							}
							// panoramicPath is read without the null guard the other fields have,
							// so a missing key here also aborts the whole page.
							hotelinfo.setPanoramicPath(jsonObj.getString("panoramicPath"));
							page.add(hotelinfo);
						}
					}
					// Results are appended, on the main thread, to the same list object the
					// caller passed in, so the caller's list grows too.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							arrayList.addAll(page);
						}
					});
					((ListviewStyle) mContext).adapternotify();
				} else {
					// A server-side failure undoes the advance made in the footer click, allowing
					// the same page to be requested again.
					num--;
				}
			} catch (JSONException e) {
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}

		}

		// 得到房型搜索的返回值
		private String connServerForResult(String url) {
			HttpGet httpRequest = new HttpGet(url);
			// This empty default is what the caller parses when the status is not 200 or the
			// request throws.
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

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// 屏幕停止滚动时加载本屏幕内的图片 正在滚动时停止所有图片的加载
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading is paused for both drag and fling and resumed only at idle, so images are
			// fetched just for the rows the list rests on.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 开始加载
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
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

	/**
	 * 加载图片
	 */
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// The visible range can extend past the adapter's last position, so it is clamped. With 21
		// rows, end is capped at 20.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	SyncImageLoader1.OnImageLoadListener imageLoadListener = new SyncImageLoader1.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			Log.i("------------", "--------------drawable ----" + drawable);
			// t is the position tag set in getView. If that row is no longer on screen, no view
			// matches and the drawable is dropped.
			View view = mListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.ItemImage);
				if (drawable != null) {
					iv.setBackgroundDrawable(drawable);
					// Clearing the callback detaches the drawable from the view's invalidation
					// callback once it is set as the background.
					drawable.setCallback(null);
					System.gc();
				}
			}
		}

		@Override
		public void onError(Integer t) {
		}

	};

	/**
	 * It holds the four text fields and the reserve button of one room row.
	 */
	class ViewHolder {
		private TextView style_hotelname,style_address,style_roomname,style_price;
		private RelativeLayout reserve_btn;
	}
}
