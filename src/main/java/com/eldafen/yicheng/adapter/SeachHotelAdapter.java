/*
 * Backs a hotel search list with one row per hotel, plus a trailing load-more row whenever the
 * list holds a nonzero multiple of ten hotels. Clicking that row's text builds a paged search URL
 * and runs the request on a new thread. The JSON reply becomes a page of beans, which is appended
 * to the shared hotel list on the main looper, and then the activity is asked to refresh. The num
 * field holds the page last asked for and is stepped back when a reply is not a success or does
 * not parse. An image callback finds a row by its position tag and sets cover and rounded photo
 * drawables.
 */
package com.eldafen.yicheng.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.common.SyncImageLoader;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.ui.search.SeachListviewActivity;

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

/*
 * 酒店查询页的适配器
 * */
public class SeachHotelAdapter extends BaseAdapter {
	private SeachListviewActivity seachlistviewactivity;
	protected LayoutInflater inflater;
	ArrayList<HotelListBean> hotelArrayList;
	protected int current_position = -1;
	/**
	 * Page number of the latest request; it is written by click handlers and by the worker
	 * thread's step-back, hence volatile.
	 */
	private volatile int num = 1;
	private String name, lon, lat;// 酒店名称,经度,纬度
	private ListView mListView;

	public SeachHotelAdapter(SeachListviewActivity seachlistviewactivity,
			LayoutInflater inflater, ArrayList<HotelListBean> hotelArrayList,
			String name, String lon, String lat, ListView listView) {
		this.seachlistviewactivity = seachlistviewactivity;
		this.inflater = inflater;
		this.hotelArrayList = hotelArrayList;
		this.name = name;
		this.lon = lon;
		this.lat = lat;
		mListView = listView;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A full last page means more may exist, so one load-more row is added: 20 hotels give 21
		// rows, 15 give 15, and 0 give 0.
		if (hotelArrayList.size() % 10 == 0) {
			if (hotelArrayList.size() == 0) {
				count = hotelArrayList.size();
			} else {
				count = hotelArrayList.size() + 1;
			}
		} else {
			count = hotelArrayList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		HotelListBean item = null;
		// the extra "load more" row has no item behind it
		if (position < hotelArrayList.size()) {
			item = hotelArrayList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View loadmoreView = null;
		// Only reachable when getCount added the extra row, so this index never maps to a hotel.
		if (position == hotelArrayList.size()) {
			loadmoreView = inflater.inflate(
					R.layout.item_loadmore_view, null);
			RelativeLayout item_loadmore_progressBar_relativeLayout = (RelativeLayout) loadmoreView
					.findViewById(R.id.item_loadmore_progressBar_relativeLayout);

			TextView loadmoreTextView = (TextView) loadmoreView
					.findViewById(R.id.item_loadmore_textView);

			loadmoreTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fetches only while the last page came back full. Here position equals the
					// list size, so the distance check is always met.
					// While a page is on its way (num past the pages held) a click asks nothing.
					if (hotelArrayList.size() % 10 == 0 && num <= hotelArrayList.size() / 10) {
						if ((hotelArrayList.size() - position) <= 2) {
							// With 20 hotels this sets num to 3 and asks for pageNum 3; until the
							// list reaches 30, the guard above (3 <= 2 fails) blocks repeat
							// clicks.
							num = hotelArrayList.size() / 10 + 1;
							// Without a stored city mark a fixed mark string is sent instead.
							if (BaseApplication.citymark != null) {
								HotelListTask beerTask = new HotelListTask(
										"getHotelSearch",
										BaseApplication.citymark, name, lon,
										lat, num + "");
								beerTask.execute();
							} else {
								HotelListTask beerTask = new HotelListTask(
										"getHotelSearch", "17,245", name, lon,
										lat, num + "");
								beerTask.execute();
							}

						}
					}
				}
			});


		} else {
			View view = convertView;
			// Reuses the recycled row when one is given; otherwise inflates the hotel item layout.
			if (convertView == null && inflater != null) {
				view = inflater.inflate(R.layout.adapter_listview_hotel_item,
						null);
			}

			// A fresh holder is filled on every call; it is never stored on the view.
			ViewHolder holder = new ViewHolder();

			if (view != null) {
				holder.imgview1 = (SmartImageView) view
						.findViewById(R.id.img_cover);
			}
			// A recycled view without an img_cover child is replaced by a fresh inflate, and only
			// that fresh image fades in from 0.1 to full alpha.
			if (holder.imgview1 == null) {
				if (inflater != null) {
					view = inflater.inflate(R.layout.adapter_listview_hotel_item,
							null);
				}
				holder.imgview1 = (SmartImageView) view
						.findViewById(R.id.img_cover);
				// 设置动画
				Animation alphaAnimation = new AlphaAnimation((float) 0.1, 1);
				holder.imgview1.startAnimation(alphaAnimation);
			}
			holder.price = (TextView) view.findViewById(R.id.text_price);
			holder.txName = (TextView) view.findViewById(R.id.text_title);
			holder.distance = (TextView) view.findViewById(R.id.distance);

			// The Integer position tag is what the image callback passes to findViewWithTag to
			// find this row again.
			view.setTag(position);
			// The placeholder background shows until the image URL finishes loading.
			holder.imgview1.setBackgroundResource(R.drawable.hotel_pretermission);
			if (hotelArrayList != null && hotelArrayList.size() > position) {
				holder.price.setText(hotelArrayList.get(position).getPrice());
				holder.txName.setText(hotelArrayList.get(position)
						.getWineshopname());
				holder.imgview1.setImageUrl(hotelArrayList.get(position).getImgurl());
				holder.distance
						.setText(hotelArrayList.get(position).getAddress());

				Log.i("---------------------", "----------------getPanoramicPath()-----------"
						+ hotelArrayList.get(position).getPanoramicPath());

			}
		    return view;
		}
		return loadmoreView;
	}

	class ViewHolder {
		private SmartImageView imgview1;
		private TextView txName;
		private TextView price;
		private TextView distance;
	}

	class HotelListTask implements Runnable {
		String url;

		public HotelListTask(String methodName, String cityMark, String Name,
				String lon, String lat, String num) {
			// Falls back to the raw name if it is null or encoding fails; a null name is
			// concatenated as the text "null".
			String encodedName = Name;
			try {
				if (Name != null) {
					encodedName = URLEncoder.encode(Name, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only the name is URL-encoded; the city mark, coordinates and page number are
			// appended as given, and the method name follows "?" directly.
			url = Server.HOST + "/3H_Android_Service/"
					+ "android.action?"
					+ methodName
					+ "&cityMark="
					+ cityMark
					+ "&name="
					+ encodedName
					+ "&lon="
					+ lon
					+ "&lat="
					+ lat
					+ "&pageNum="
					+ num;
		}

		public void execute() {
			// Each call starts its own thread, so two clicks can run two requests at once.
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// A failed or non-200 request yields an empty string, which makes the JSONObject
			// constructor throw and steps num back.
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}

		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				int errorCode = ((Integer) jsonObject.get("errorCode"))
						.intValue();

				// An errorCode of 1 means success; any other code steps num back so the same page
				// can be asked for again.
				if (1 == errorCode) {
					JSONObject jsonObj;
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("wineshopList");
					Log.i("-------------",
							"-------------------------------wineshopList---"
									+ arrayadList.length());
					// The page is built off the UI thread in a local list, so hotelArrayList
					// itself is only changed in the posted runnable.
					final ArrayList<HotelListBean> page = new ArrayList<HotelListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							HotelListBean hotelinfo = new HotelListBean();
							jsonObj = (JSONObject) arrayadList.opt(i);
							// getString throws JSONException on a missing key, so one incomplete
							// entry drops the whole page and steps num back.
							if (jsonObj.getString("id") != null) {
								String id = jsonObj.getString("id").toString();
								hotelinfo.setId(id);
							}

							if (jsonObj.getString("wineshopName") != null) {
								String name = jsonObj.getString("wineshopName")
										.toString();
								hotelinfo.setWineshopname(name);
							}
							if (jsonObj.getString("imgUrl") != null) {
								String hotelimgUrl = jsonObj
										.getString("imgUrl");
								hotelinfo.setImgurl(hotelimgUrl);
							}
							if (jsonObj.getString("price") != null) {
								String price = jsonObj.getString("price");
								hotelinfo.setPrice(price);
							}
							if (jsonObj.getString("address") != null) {
								String address = jsonObj.getString("address");
								hotelinfo.setAddress(address);
							}
							hotelinfo.setPanoramicPath(jsonObj.getString("panoramicPath"));
							hotelinfo.setLon(jsonObj.getString("lon"));
							hotelinfo.setLat(jsonObj.getString("lat"));
							page.add(hotelinfo);
						}
					}

					// The posted runnable appends the page on the main thread, where the ListView
					// reads the list.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							hotelArrayList.addAll(page);
						}
					});
					seachlistviewactivity.adapternotify();
				} else {
					num--;
				}

			} catch (JSONException e) {
				// Stepping back re-opens the click guard: with 20 hotels and num at 3, this
				// returns num to 2 so a retry can fire.
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}

		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);

			// Stays empty unless the server answers 200.
			String strResult = "";
			try {
				// A new client is made for each request.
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

	// 图片回调接口
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable photoDrawable,
				Drawable coverDrawable) {
			Log.i("---------------------------",
					"----------------aa------------------" + photoDrawable
							+ "----------bb----" + coverDrawable);
			View view = null;

			if (mListView != null) {
				// t is matched against the Integer position tag set in getView; a row scrolled out
				// of view is not found and nothing is set.
				view = mListView.findViewWithTag(t);
			}
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.img_cover);
				if (coverDrawable != null) {
					iv.setBackgroundDrawable(coverDrawable);
					if (coverDrawable != null) {
						// After the view takes the drawable as its background, its callback is
						// cleared.
						coverDrawable.setCallback(null);
					}
				}
				ImageView aiv = (ImageView) view
						.findViewById(R.id.cover_user_photo);
				Log.i("---------------",
						"-----------aaaaa--------" + photoDrawable);
				if (photoDrawable != null) {

					// The photo is turned into a bitmap and passed to Utils.toRoundCorner with
					// 180, then set as the photo view's background.
					Drawable ba = new BitmapDrawable(Utils.toRoundCorner(
							Utils.drawableToBitmap(photoDrawable), 180));
					aiv.setBackgroundDrawable(ba);
					if (ba != null) {
						ba.setCallback(null);
					}
				}
			}
		}

		@Override
		public void onError(Integer t) {
			HotelListBean model = (HotelListBean) getItem(t);
			View view = mListView.findViewWithTag(model);
		}
	};
}
