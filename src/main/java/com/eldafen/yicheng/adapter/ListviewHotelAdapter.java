/*
 * Shows a paged list of hotels, each row with image, price, name, address and distance, and
 * appends 10-row pages fetched from the server. getCount adds one footer row whenever the list
 * length is a positive multiple of 10. Tapping that footer starts a HotelListTask on a new thread
 * with the next page number. The task downloads and parses the JSON, posts the new rows to the
 * main thread to join hotelArrayList, and calls the fragment's adapternotify. The page counter num
 * is shared: the click handler raises it, and the worker lowers it again when a page fails.
 */
package com.eldafen.yicheng.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.common.SyncImageLoader;
import com.eldafen.yicheng.fragment.PickActivityFragment;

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

public class ListviewHotelAdapter extends BaseAdapter{

	/**
	 * Receives adapternotify once for each page that parses with errorCode 1.
	 */
	public PickActivityFragment pickfragment;
	
	protected LayoutInflater inflater;
	//图片工具类
	SyncImageLoader syncImageLoader;
	
	/**
	 * The caller's list object itself, not a copy, so rows appended here and the clearing in
	 * bmpDestroy are seen by the caller too. A length that is a multiple of 10 is taken as a sign
	 * that another page may exist.
	 */
	ArrayList<HotelListBean> hotelArrayList;

	protected int current_position = -1;
	//页数
	private volatile int num = 1;
	
	//经度
	private String lon;
	//纬度
	private String lat;
	
	private ListView mListView;
	
	/**
	 * Keeps the given references and creates its own SyncImageLoader; lon and lat are sent
	 * unchanged with every page request.
	 */
	public ListviewHotelAdapter(PickActivityFragment pickfragment,LayoutInflater inflater,ArrayList<HotelListBean> hotelArrayList,String lon,String lat,ListView mListView)
	{
		this.pickfragment=pickfragment;
		this.inflater = inflater;
		syncImageLoader = new SyncImageLoader();
		this.hotelArrayList=hotelArrayList;
		this.lon = lon;
		this.lat = lat;
		this.mListView=mListView;
	}
	
	/**
	 * Calls distoryDrawable on the loader, empties the shared hotel list and requests a
	 * collection. Afterwards getCount returns 0, so the list shows nothing until rows are added
	 * again.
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
		// Example: 0 rows give 0 and no footer; 20 rows give 21, with the footer at position 20;
		// 23 rows give 23, because a short page means no more pages. A final page of exactly 10
		// rows still shows a footer.
		return hotelArrayList.size()==0?0:(hotelArrayList.size()%10==0?(hotelArrayList.size()+1):hotelArrayList.size());
	}

	@Override
	public Object getItem(int position) {
		// The footer position equals the list size, so it maps to null.
		return position>=hotelArrayList.size()?null:hotelArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The footer is inflated fresh on every call and any convertView is discarded, so its
		// listener always captures the current position.
		if(position==hotelArrayList.size()){
			convertView=inflater.inflate(R.layout.item_loadmore_view, null);
			
			RelativeLayout item_loadmore_progressBar_relativeLayout = (RelativeLayout)convertView.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
			
			TextView item_loadmore_textView = (TextView)convertView.findViewById(R.id.item_loadmore_textView);
			
			item_loadmore_textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is captured when the footer is built, so at first size minus
					// position is 0. After a page of 10 is appended, the difference is 10, so an
					// old footer view no longer starts a request.
					// While a page is on its way (num past the pages held) a click asks nothing.
					if(hotelArrayList.size()%10==0&&num<=hotelArrayList.size()/10&&(hotelArrayList.size()-position<=2)){
						// With 20 rows held, num becomes 3, one past the pages held. If that page
						// fails, parseJsonMulti lowers num back to 2, so a later click can ask for
						// it again.
						num=hotelArrayList.size()/10+1;
						// Without a city mark in BaseApplication, a fixed mark is sent instead.
						if(BaseApplication.citymark!=null){
							HotelListTask beerTask = new HotelListTask("getWineshopAndFood", BaseApplication.citymark,lon,lat,num+"");
							beerTask.execute();
						}else{
							HotelListTask beerTask = new HotelListTask("getWineshopAndFood", "17,245",lon,lat,num+"");
							beerTask.execute();
						}
					}
				}
			});
			
		}else{
			// A recycled view is kept only if it contains img_cover. A recycled footer lacks it,
			// so the next block inflates a new item layout, and only in that case the cover fades
			// in from 0.1 to full opacity.
			if ((convertView == null) && (inflater != null))
				convertView = inflater.inflate(R.layout.adapter_listview_hotel_item, null);
			// A new holder is built on every call and never stored; the view tag holds the
			// position instead, so each call looks up the child views again.
			final ViewHolder holder=new ViewHolder();
			if (convertView != null) {
				holder.imgview1 = ((SmartImageView) convertView.findViewById(R.id.img_cover));
			}
			// 复用的视图不是酒店条目时重新加载布局，并播放渐显动画
			if (holder.imgview1 == null) {
				if (inflater != null)
					convertView = this.inflater.inflate(R.layout.adapter_listview_hotel_item, null);
				holder.imgview1 = ((SmartImageView) convertView.findViewById(R.id.img_cover));
				Animation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
				holder.imgview1.startAnimation(alphaAnimation);
			}
			holder.price = ((TextView) convertView.findViewById(R.id.text_price));
			holder.txName = ((TextView) convertView.findViewById(R.id.text_title));
			holder.address = ((TextView) convertView.findViewById(R.id.address));
			holder.distance = ((TextView) convertView.findViewById(R.id.distance));
			
			convertView.setTag(Integer.valueOf(position));
			
			// A position beyond the list leaves a recycled view's old texts in place.
			if((hotelArrayList != null)&&(hotelArrayList.size()>position)){
					holder.imgview1.setImageUrl(hotelArrayList.get(position).getImgurl());
					
					holder.price.setText(hotelArrayList.get(position).getPrice());
					holder.txName.setText(hotelArrayList.get(position).getWineshopname());
					holder.address.setText(hotelArrayList.get(position).getAddress());
					String dis="";
					// A null or empty distance leaves the distance text blank; otherwise values up
					// to 1000 show as whole metres and larger ones as kilometres.
					if((hotelArrayList.get(position).getDistance()!=null)&&(!hotelArrayList.get(position).getDistance().equals(""))){
						Double d = Double.parseDouble(hotelArrayList.get(position).getDistance());
						// Example: 1534 becomes 1.534, rounds half up to 1.53 and shows as 1.53km.
						// 850.6 rounds to 851 and shows as 851m. Exactly 1000 stays in metres as
						// 1000m.
						if(d>1000){
							d=d/1000;
							BigDecimal b = new BigDecimal(d);
							double dd = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							dis=dd+"km";
						}else{
							BigDecimal b = new BigDecimal(d);
							double dd = b.setScale(0,BigDecimal.ROUND_HALF_UP).doubleValue();
							int i = (int)dd;
							dis=i+"m";
						}
					}
					holder.distance.setText(dis);
			}
			return convertView;
		}
		return convertView;
	}

	/**
	 * Fetches and parses one page off the main thread.
	 */
	class HotelListTask implements Runnable {
		String url;

		/**
		 * The URL is fixed at construction: method is added as a bare query token, then city mark,
		 * coordinates and page number, all joined exactly as given.
		 */
		public HotelListTask(String method,String cityMark,String lon,String lat,String pageNum) {
			// 连接URL,下载Json字符串
			url = Server.HOST + "/3H_Android_Service/android.action?"
					+ method + "&cityMark="+cityMark+"&lon="+lon+"&lat="+lat+"&pageNum=" + pageNum;
		}

		/**
		 * Each call starts a new, unpooled thread that runs run.
		 */
		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() 
		{
			String strResult;
			// A failed request returns an empty string, which the JSONObject constructor rejects;
			// the catch below then lowers num.
			strResult=connServerForResult(url);
			parseJsonMulti(strResult);
		}

		// 解析返回的JSON数据
		private void parseJsonMulti(String strResult) {
			try {
				 JSONObject jsonObject=new JSONObject(strResult);
                 int errorCode = (Integer) jsonObject.get("errorCode");
                 // Only errorCode 1 appends rows and notifies the fragment; any other code puts
                 // the page back.
                 if(errorCode==1)
                 {
                     // A missing list key also throws JSONException and is handled like a failed
                     // page.
                     JSONArray arrayadList = (JSONArray)jsonObject.get("wineshopAndFoodList");
                     final ArrayList<HotelListBean> page = new ArrayList<HotelListBean>();
                	 if(arrayadList!=null)
                	 {
                		 for(int i=0;i<arrayadList.length();i++)
                		 {
                			 HotelListBean hotelinfo = new HotelListBean();
                		 
                			 JSONObject  jsonObj   = (JSONObject)arrayadList.opt(i);
                			 // getString throws JSONException for a missing key. Every field
                			 // except distance must be present, and one missing field ends the
                			 // parse: the page's rows are dropped and the fragment is not notified.
                			 if(jsonObj.getString("id")!=null)
                			 {
                				 String id=jsonObj.getString("id").toString();
                				 hotelinfo.setId(id);
                			 }
                			 if(jsonObj.getString("name")!=null)
                			 {
                				 String name=jsonObj.getString("name").toString();
                				 hotelinfo.setWineshopname(name);
                			 }
                			 if(jsonObj.getString("imgUrl")!=null)
                			 {
                				 String hotelimgUrl=jsonObj.getString("imgUrl");
                				 hotelinfo.setImgurl(hotelimgUrl);
                			 }
                			 if(jsonObj.getString("price")!=null)
                			 {
                				 String price=jsonObj.getString("price");
                				 hotelinfo.setPrice(price);
                			 }
                			 if(jsonObj.getString("address")!=null)
                			 {
                				 String address=jsonObj.getString("address");
                				 hotelinfo.setAddress(address);
                			 }
                			 if(jsonObj.getString("type")!=null)
                			 {
                				 String type=jsonObj.getString("type");
                				 hotelinfo.setType(type);
                			 }
                			 if(jsonObj.getString("panoramicPath")!=null)
                			 {
                				 hotelinfo.setPanoramicPath(jsonObj.getString("panoramicPath"));
                			 }
                			 if(jsonObj.getString("lon")!=null)
                			 {
                				 String lon=jsonObj.getString("lon");
                				 hotelinfo.setLon(lon);
                			 }
                			 if(jsonObj.getString("lat")!=null)
                			 {
                				 String lat=jsonObj.getString("lat");
                				 hotelinfo.setLat(lat);
                			 }
                			 // distance is the only optional field; without it the row shows no
                			 // distance.
                			 if(jsonObj.has("distance"))
                			 {
                				 if(jsonObj.getString("distance")!=null)
                    			 {
                    				 String distance=jsonObj.getString("distance");
                    				 hotelinfo.setDistance(distance);
                    			 }
                			 }
                			 
                			 page.add(hotelinfo);
                		 }
                	 }
                	 // The rows join the shown list on the main thread, just before the
                	 // fragment's refresh (sent once per page) runs there.
                	 new Handler(Looper.getMainLooper()).post(new Runnable() {
                		 @Override
                		 public void run() {
                			 hotelArrayList.addAll(page);
                		 }
                	 });
                	 pickfragment.adapternotify();
                 }else{
                	 // A page answered with any other errorCode does not count, so the next footer
                	 // click asks for the same page number again.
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
			// yields an empty string. A new DefaultHttpClient is created for each request.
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
	 * Views of one hotel row, looked up again on each getView call.
	 */
	class ViewHolder {
		private SmartImageView imgview1;
		private TextView price;
		private TextView txName;
		private TextView address;
		private TextView distance;
	}
	
	
	
}
