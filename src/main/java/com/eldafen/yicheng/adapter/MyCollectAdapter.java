/*
 * Shows the user's collected hotels in a ListView, ten per page, with a trailing load-more row
 * that fetches the next page in the background. The constructor registers a scroll listener. It
 * locks the image loader while the list moves and gives it the visible rows once scrolling stops.
 * getCount adds the footer row only when the list holds a nonzero multiple of ten, and getView
 * draws that footer at the position equal to the list size. Clicking the footer starts
 * HotelListTask, which does an HTTP GET, parses the JSON into HotelListBean items, posts them to
 * the main thread to append to the shared list and calls the activity's adapternotify. num holds
 * the page last requested and is shared with that worker thread.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.common.SyncImageLoader;
import com.eldafen.yicheng.common.Utils;
import com.eldafen.yicheng.ui.MyCollectActivity;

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

public class MyCollectAdapter extends BaseAdapter {
	public MyCollectActivity mycollectactivity;
	protected LayoutInflater inflater;
	SyncImageLoader syncImageLoader;
	ArrayList<HotelListBean> hotelArrayList;
	private String lon,lat,user;
	private ListView mListView;
	
	protected int current_position = -1;
	/**
	 * Page number last requested, starting at 1 for the page already held; volatile because the
	 * main-thread click handler and HotelListTask's worker thread both change it.
	 */
	private volatile int num = 1;
	
	/**
	 * The given ListView gets this adapter's scroll listener here, so the loader's lock and load
	 * window follow that list from construction on.
	 */
	public MyCollectAdapter(MyCollectActivity mycollectactivity,
			LayoutInflater inflater, ArrayList<HotelListBean> hotelArrayList,String lon,String lat,String user,ListView listView) {
		this.mycollectactivity = mycollectactivity;
		this.inflater = inflater;
		syncImageLoader = new SyncImageLoader();
		this.hotelArrayList = hotelArrayList;
		this.lon = lon;
		this.lat = lat;
		this.user = user;
		mListView = listView;
		mListView.setOnScrollListener(onScrollListener);
	}

	/**
	 * Releases the loader's drawables and empties the shared list, after which getCount returns 0
	 * and no footer row is shown.
	 */
	public void bmpDestroy() {
		if (syncImageLoader != null) {
			syncImageLoader.distoryDrawable();
		}
		if (hotelArrayList != null) {
			hotelArrayList.clear();
		}
		System.gc();
	}
	
	@Override
	public int getCount() {
		// Examples: 0 items gives 0 rows; 20 items gives 21, the last being the load-more row; 23
		// items gives 23, since a page shorter than ten leaves no footer.
		return hotelArrayList.size() == 0 ? 0 : hotelArrayList.size() % 10 == 0 ? hotelArrayList.size() + 1 : hotelArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// The footer position equals the list size, so it maps to null instead of reaching past
		// the end of the list.
		return position >= hotelArrayList.size() ? null : hotelArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The footer row is inflated fresh on every call and never reuses convertView.
		if (position == hotelArrayList.size()) {

			convertView = inflater.inflate(R.layout.item_loadmore_view, null);

            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.item_loadmore_progressBar_relativeLayout);  
            TextView loadmoreTextView = (TextView) convertView.findViewById(R.id.item_loadmore_textView);

            loadmoreTextView.setOnClickListener(new View.OnClickListener() {  

                @Override  
                public void onClick(View v) {  

                	// For the footer, position equals the size, so the last clause always holds
                	// here. Example: with 10 items and num 1 the test passes and num becomes 2;
                	// once that page arrives with 20 items, 2 <= 2 passes again and num becomes 3.
                	if (hotelArrayList.size() % 10 == 0 && num <= hotelArrayList.size() / 10 && hotelArrayList.size() - position <= 2) {
						// The page number is raised before the request, so the first click asks
						// for page 2.
						// While a page is on its way (num past the pages held) a click asks nothing.
						num = hotelArrayList.size() / 10 + 1;
						HotelListTask beerTask = new HotelListTask("getMyCollect",user, lon, lat,
								num + "");
						beerTask.execute();
					}
                }  
            });  
  
		} else {
			if (convertView == null) {

				if (inflater != null) {
					convertView = inflater.inflate(
							R.layout.adapter_listview_hotel_item, null);
				}
			}

			// A new holder is built on every call and never stored on the view, so each bind looks
			// its views up again.
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.imgview1 = (SmartImageView) convertView
						.findViewById(R.id.img_cover);
			}
			// A recycled footer view has no img_cover, so the holder stays empty and a fresh item
			// layout is inflated; only rows inflated in this branch get the fade-in.
			if (holder.imgview1 == null) {

				if (inflater != null) {
					convertView = inflater.inflate(
							R.layout.adapter_listview_hotel_item, null);
				}
				holder.imgview1 = (SmartImageView) convertView
						.findViewById(R.id.img_cover);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				holder.imgview1.startAnimation(alphaAnimation);
			}
			holder.price = (TextView) convertView.findViewById(R.id.text_price);
			holder.txName = (TextView) convertView.findViewById(R.id.text_title);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);

			// The Integer position tag lets imageLoadListener find this row with findViewWithTag
			// while it is still attached.
			convertView.setTag(position);

			// Placeholder background shown behind the cover until its image loads.
			holder.imgview1
					.setBackgroundResource(R.drawable.hotel_pretermission);

			if (hotelArrayList != null && hotelArrayList.size() > position) {
				holder.imgview1.setImageUrl(hotelArrayList.get(position)
						.getImgurl());
				holder.price.setText(hotelArrayList.get(position).getPrice());
				holder.txName.setText(hotelArrayList.get(position)
						.getWineshopname());
				holder.address
						.setText(hotelArrayList.get(position).getAddress());

				String dis = "";
				if (hotelArrayList.get(position).getDistance() == null
						|| hotelArrayList.get(position).getDistance()
								.equals("")) {
					dis = "";
				} else {
					// Example: "1534.6" exceeds 1000, becomes 1.5346 and rounds half up to
					// "1.53km"; "999.6" rounds to "1000m", and exactly 1000 also stays in metres
					// because the test is strict. parseDouble throws NumberFormatException on a
					// non-numeric value.
					Double d = Double.parseDouble(hotelArrayList.get(position).getDistance());
					if (d > 1000) {
						d = d / 1000;
						BigDecimal b = new BigDecimal(d);
						double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						dis = f1 + "km";
					} else {
						BigDecimal b = new BigDecimal(d);
						double f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						int k1=(int)f1;
						dis = k1+ "m";
					}
				}
				holder.distance.setText(dis);
			}

		}

		return convertView;
	}
	
	
	/**
	 * Clamps the last visible position to the last row index, then hands the visible window to the
	 * loader and unlocks it, so it loads only those rows.
	 */
	public void loadImage() {
		if (mListView != null) {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			if (syncImageLoader != null) {
				syncImageLoader.setLoadLimit(start, end);
				syncImageLoader.unlock();
			}
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Touch scrolling and flinging both lock the loader; loading resumes only when
			// scrolling goes idle.
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			// 正在滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (syncImageLoader != null) {
					syncImageLoader.lock();
				}
				break;
			// 手指抛动时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (syncImageLoader != null) {
					syncImageLoader.lock();
				}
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
	 * Receives drawables keyed by row position: drawable2 becomes the cover background, and
	 * drawable is turned into a bitmap, passed through Utils.toRoundCorner with 180 and set on
	 * cover_user_photo.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable, Drawable drawable2) {
			Log.i("---------------------------", "----------------aa------------------"+drawable+"----------bb----"+drawable2);
			// 如果当前tag的item不在当前中，则findViewWithTag()则会返回空值
			View view = null;

			if (mListView != null) {
				view = mListView.findViewWithTag(t);
			}

			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.img_cover);
				if (drawable2 != null) {
					iv.setBackgroundDrawable(drawable2);
					if (drawable2 != null) {
						drawable2.setCallback(null);
					}

				}
				
				ImageView aiv = (ImageView) view.findViewById(R.id.cover_user_photo);
				Log.i("---------------", "-----------aaaaa--------"+drawable);
				if(drawable != null){
					Drawable ba = new BitmapDrawable(Utils.toRoundCorner(Utils.drawableToBitmap(drawable), 180));
					aiv.setBackgroundDrawable(ba);
					if(ba != null){
						ba.setCallback(null);
					}
				}
			
			}

		}

		@Override
		public void onError(Integer t) {
			HotelListBean hotelListBean = (HotelListBean) getItem(t);
			mListView.findViewWithTag(hotelListBean);
		}
	};
	
	
	/**
	 * Fetches one page of collected hotels; execute runs it on a new plain Thread, so the network
	 * call and the parsing stay off the main thread.
	 */
	class HotelListTask implements Runnable {

		String url;

		public HotelListTask(String method, String cellPhone, String lon, String lat, String pageNum) {

			// The method name, the user's phone, the coordinates and the page number are joined
			// straight into the query text.
			this.url = Server.HOST + "/3H_Android_Service/android.action?" + 
			method + "&cellPhone=" + cellPhone + "&lon=" + lon + "&lat=" + lat + "&pageNum=" + pageNum;

		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// 请求服务器的数据
			String strResult = connServerForResult(url);

			parseJsonMulti(strResult);

		}

		// 使用JSONObject解析返回结果
		private void parseJsonMulti(String strResult) {

			try {
				JSONObject jsonObject = new JSONObject(strResult);

				// Only errorCode 1 counts as success; any other code undoes the page increment so
				// the same page can be asked for again.
				int errorCode = (Integer) jsonObject.get("errorCode");

				if (errorCode == 1) {

					// 解析列表数据
					JSONArray arrayadList = (JSONArray) jsonObject
							.get("wineshopList");
					Log.i("-------------", "-------------------------------wineshopList---"+arrayadList.length());
					final ArrayList<HotelListBean> page = new ArrayList<HotelListBean>();
					if (arrayadList != null) {
						for (int i = 0; i < arrayadList.length(); i++) {
							HotelListBean hotelinfo = new HotelListBean();

							JSONObject jsonObj = (JSONObject) arrayadList
									.opt(i);

							String id = null;
							// getString throws JSONException when a key is absent, so one item
							// lacking id, name, imgUrl, price, address, type, panoramicPath, lon
							// or lat drops the whole page into the catch below; only distance is
							// optional, through has.
							if (jsonObj.getString("id") != null) {
								id = jsonObj.getString("id").toString();
								hotelinfo.setId(id);
							}

							String wineshopname = null;
							if (jsonObj.getString("name") != null) {
								wineshopname = jsonObj.getString("name")
										.toString();
								hotelinfo.setWineshopname(wineshopname);
							}

							String hotelimgUrl = null;
							if (jsonObj.getString("imgUrl") != null) {
								hotelimgUrl = jsonObj.getString("imgUrl");
								hotelinfo.setImgurl(hotelimgUrl);
							}

							String price = null;
							if (jsonObj.getString("price") != null) {
								price = jsonObj.getString("price");
								hotelinfo.setPrice(price);
							}

							String address = null;
							if (jsonObj.getString("address") != null) {
								address = jsonObj.getString("address");
								hotelinfo.setAddress(address);
							}

							String type = null;
							if (jsonObj.getString("type") != null) {
								type = jsonObj.getString("type");
								hotelinfo.setType(type);
							}

							if (jsonObj.getString("panoramicPath") != null) {
								hotelinfo.setPanoramicPath(jsonObj.getString("panoramicPath"));
							}

							String lon = null;
							if (jsonObj.getString("lon") != null) {
								lon = jsonObj.getString("lon");
								hotelinfo.setLon(lon);
							}

							String lat = null;
							if (jsonObj.getString("lat") != null) {
								lat = jsonObj.getString("lat");
								hotelinfo.setLat(lat);
							}
							
						   if(jsonObj.has("distance")){
							   String distance = null;
							   if ((jsonObj.getString("distance")) != null) {
								   distance = jsonObj.getString("distance");
								   hotelinfo.setDistance(distance);
								}
						   }
							
							page.add(hotelinfo);

						}

					}

					// Items are appended on the main thread, after the rows already held, just
					// before the activity's refresh runs there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							hotelArrayList.addAll(page);
						}
					});
					mycollectactivity.adapternotify();

				} else {
					num--;
				}

			} catch (JSONException e) {
				// A failed request returns an empty body, and new JSONObject("") throws, so
				// network errors also land here and roll num back, for example from 3 to 2.
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}

		}

		/**
		 * Returns the body only for HTTP 200; any other status, or a protocol or I/O exception,
		 * leaves the result as an empty string.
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
	 * Views of one hotel row, looked up afresh by getView on each bind.
	 */
	class ViewHolder {
		private SmartImageView imgview1;

		private TextView price;
		private TextView txName;
		private TextView address;
		private TextView distance;

	}
}
