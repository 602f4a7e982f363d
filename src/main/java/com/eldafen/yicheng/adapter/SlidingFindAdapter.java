/*
 * Feeds a ListView with either hotel recommendations (type "1") or food entries, assuming server
 * pages of ten rows. It appends a load-more row while the list size is a nonzero multiple of ten.
 * Clicking that row starts a worker thread that GETs the next page, parses its JSON, posts the new
 * rows onto the list on the main thread and asks the fragment to refresh. The page counters num
 * and cnum run ahead while a request is out and are stepped back when it fails, so clicks made
 * during a request send nothing. A scroll listener pauses the shared SyncImageLoader during touch
 * scrolls and flings; once the list is idle it gives the loader the visible range and resumes it.
 */
package com.eldafen.yicheng.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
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
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.CateListBean;
import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.bean.HotelRecommendListBean;
import com.eldafen.yicheng.common.SyncImageLoader;
import com.eldafen.yicheng.fragment.FindActivityFragment;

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

public class SlidingFindAdapter extends BaseAdapter{
	
	/**
	 * List this adapter serves; the constructors attach the scroll listener to it, and image
	 * callbacks find rows in it by their position tag.
	 */
	private ListView mDisshow;
	private BaseApplication mContext;
	
	/**
	 * Backing list for hotel mode, set only by the second constructor; pages are appended to it on
	 * the main thread as they arrive.
	 */
	private ArrayList<HotelRecommendListBean> hotelArrayList;
	/**
	 * Backing list for food mode, set only by the first constructor.
	 */
	private ArrayList<CateListBean> cateArrayList;
	
	public FindActivityFragment findfragment;
	/**
	 * Last hotel page requested, starting at 1 for the page already held. The main-thread click
	 * handler raises it and the worker thread lowers it on failure, hence volatile.
	 */
	private volatile int num=1;
	/**
	 * Same counter for the food list, driven by CateListTask.
	 */
	private volatile int cnum=1;
	/**
	 * "1" selects hotel mode; the first constructor leaves it null, which selects food mode.
	 */
	private String type;
	
	public SlidingFindAdapter(FindActivityFragment findfragment,BaseApplication context,ArrayList<CateListBean> cateArrayList,ListView mDisshow) {
		super();
		this.findfragment=findfragment;
		this.mContext = context;
		this.cateArrayList = cateArrayList;
		this.mDisshow=mDisshow;
		syncImageLoader = new SyncImageLoader();
		mDisshow.setOnScrollListener(onScrollListener);
	}
	
	public SlidingFindAdapter(FindActivityFragment findfragment,BaseApplication context,ArrayList<HotelRecommendListBean> hotelArrayList,ListView mDisshow,String type) {
		super();
		this.findfragment=findfragment;
		this.mContext = context;
		this.hotelArrayList = hotelArrayList;
		this.mDisshow=mDisshow;
		this.type=type;
		syncImageLoader = new SyncImageLoader();
		mDisshow.setOnScrollListener(onScrollListener);
	}

	@Override
	public int getCount() {
		// Example: 20 rows give 21, the last being load-more; 23 rows give 23 with no footer. An
		// empty list gives 0, so no load-more row is offered until rows exist.
		int count=0;
		if(type!=null&&type.equals("1")){
			if(hotelArrayList.size()!=0){
				count = hotelArrayList.size();
				if(count%10==0){//若到最后一条,count则在原有的基础上加1，用于显示"load more"
					count++;
				}
			}
		}else{
			if(cateArrayList.size()!=0){
				count = cateArrayList.size();
				if(count%10==0){
					count++;
				}
			}
		}
		
		
		return count;
	}

	@Override
	public Object getItem(int arg0) {

		// Returns the position itself, boxed as an Integer, not a bean.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(type!=null&&type.equals("1")){
			if(position==hotelArrayList.size()){//load more View
				// The footer is inflated fresh on every call rather than taken from convertView.
				view=LayoutInflater.from(mContext).inflate(R.layout.item_loadmore_view, null);
				RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
				TextView loadmoreTextView=(TextView) view.findViewById(R.id.item_loadmore_textView);
				loadmoreTextView.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The next page is requested only while the size is still a multiple of
						// 10. Once a short page has arrived, clicks do nothing. Page numbers start
						// at 1, so the first click asks for page 2.
						// While a page is on its way (num past the pages held) a click asks nothing.
						if(hotelArrayList.size()%10==0&&num<=hotelArrayList.size()/10){
							// Example: with 20 rows and num 2, num becomes 3 and page 3 is
							// requested.
							num=hotelArrayList.size()/10+1;
							HotelRecommendListTask beerTask=null;
							// When no city mark has been chosen, a fixed default mark is sent
							// instead.
							if(BaseApplication.citymark!=null){
								beerTask=new HotelRecommendListTask("getWineshop",BaseApplication.citymark,String.valueOf(num));
							}else{
								beerTask=new HotelRecommendListTask("getWineshop","17,245",String.valueOf(num));
							}
							// The request runs on its own thread, so this handler returns at once.
							beerTask.execute();
						}
					}
					
				});
				return view;
			}
			
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_listview_find_hotel_item, null);
			}
			// A new holder is made on each call; it only gathers this row's views and is not
			// stored on the view.
			ViewHolder holder=new ViewHolder();
			
			if(convertView!=null){
				holder.imgview1=(SmartImageView) convertView.findViewById(R.id.img_cover);
			}
			// convertView may be a recycled load-more row, which has no img_cover; in that case a
			// hotel row layout is inflated in its place.
			if(holder.imgview1==null){
				
				if (LayoutInflater.from(mContext)!=null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_listview_find_hotel_item, null);
				}
				holder.imgview1=(SmartImageView) convertView.findViewById(R.id.img_cover);
			}
			// The placeholder sits in the background while setImageUrl fetches the cover into the
			// foreground.
			holder.imgview1.setBackgroundResource(R.drawable.find_pretermission);
			
			holder.name=(TextView) convertView.findViewById(R.id.text_title);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			if(hotelArrayList!=null&&hotelArrayList.size()>position){//数据
				holder.name.setText(hotelArrayList.get(position).getWineshopName());
				holder.price.setText(hotelArrayList.get(position).getPrice());			
				holder.imgview1.setImageUrl(hotelArrayList.get(position).getImgUrl()); 
			}
			
			// onImageLoad looks rows up by this position tag.
			convertView.setTag(position);
			view=convertView;
			
		}else{//并不是推荐酒店，而是推荐美食
			if(position==cateArrayList.size()){//load more View
				view=LayoutInflater.from(mContext).inflate(R.layout.item_loadmore_view, null);
				RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
				TextView loadmoreTextView=(TextView) view.findViewById(R.id.item_loadmore_textView);
				loadmoreTextView.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same paging rule as for hotels: with 10 rows and cnum 1 a click sets
						// cnum to 2 and asks for page 2; until that page lands, 2 exceeds 10/10
						// and further clicks are ignored.
						if(cateArrayList.size()%10==0&&cnum<=cateArrayList.size()/10){
							cnum=cateArrayList.size()/10+1;
							CateListTask beerTask=null;
							if(BaseApplication.citymark!=null){
								beerTask=new CateListTask("getFood",BaseApplication.citymark,String.valueOf(cnum));
							}else{
								beerTask=new CateListTask("getFood","17,245",String.valueOf(cnum));
							}
							beerTask.execute();
						}
					}
					
				});
				return view;
			}
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_listview_find_item, null);
			}
			ViewHolder holder=new ViewHolder();
			
			if(convertView!=null){
				holder.imgview1=(SmartImageView) convertView.findViewById(R.id.img_cover);
			}
			// As in hotel mode, a recycled load-more row lacks img_cover and is replaced by a
			// freshly inflated food row.
			if(holder.imgview1==null){
				
				if (LayoutInflater.from(mContext)!=null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_listview_find_item, null);
				}
				holder.imgview1=(SmartImageView) convertView.findViewById(R.id.img_cover);
			}
			holder.imgview1.setBackgroundResource(R.drawable.find_pretermission);
			
			holder.name=(TextView) convertView.findViewById(R.id.text_title);
			holder.address=(TextView) convertView.findViewById(R.id.address);
			if(cateArrayList!=null&&cateArrayList.size()>position){//数据
				holder.name.setText(cateArrayList.get(position).getName());
				holder.address.setText(cateArrayList.get(position).getAddress());			
				holder.imgview1.setImageUrl(cateArrayList.get(position).getImgUrl()); 
			}
			
			convertView.setTag(position);
			view=convertView;
		}
		
		return view;
	}
	
	class ViewHolder{                
        private SmartImageView imgview1;
        private TextView name;
        private TextView address;
        private TextView price;
	}
	
	/**
	 * Loader whose lock and unlock the scroll listener drives.
	 */
	SyncImageLoader syncImageLoader;
	/**
	 * Callback for SyncImageLoader: t is a row position, matched against the tag getView sets.
	 * Rows that have scrolled off screen are not found, and their image is then not applied.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		
		@Override
		public void onImageLoad(Integer t, Drawable drawable1,Drawable drawable2) {
			View view = null;
			if(mDisshow!=null){
				view=mDisshow.findViewWithTag(t);
			}
			
			if (view != null) {
				ImageView iv=(ImageView) view.findViewById(R.id.img_cover);
				if(drawable2!=null){
					iv.setBackgroundDrawable(drawable2);
					if (drawable2 != null) {
						drawable2.setCallback(null);
					}
				}
			}
		}

		@Override
		public void onError(Integer t) {
			HotelListBean model=(HotelListBean) getItem(t);
			View view=mDisshow.findViewWithTag(model);
		}
	};  

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging pause the loader; only the idle state resumes it, for
			// the rows then on screen.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (syncImageLoader != null) {
					syncImageLoader.lock();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (syncImageLoader != null) {
					syncImageLoader.lock();
				}
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};

	public void loadImage() {
		if(mDisshow!=null){
			int start = mDisshow.getFirstVisiblePosition();
			int end = mDisshow.getLastVisiblePosition();
			// Visible positions can pass the adapter's last index; e.g. with 21 items a last
			// visible position of 22 is clamped to 20.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			if (syncImageLoader!=null) {
				// The limit is set before unlocking, so the loader resumes with the current
				// visible range.
				syncImageLoader.setLoadLimit(start, end);
				syncImageLoader.unlock();
			}
		}
		
	}
	class HotelRecommendListTask implements Runnable {
		/**
		 * The constructor appends method as the first query token, with no key, then cityMark and
		 * pageNum as given, e.g. android.action?getWineshop&cityMark=X&pageNum=3.
		 */
		String url = Server.HOST + "/3H_Android_Service/android.action?";

		public HotelRecommendListTask(String method,String cityMark,String pageNum) {
			url = url + method+"&cityMark="+cityMark+"&pageNum="+pageNum;
		}

		public void execute() {
			// Each call starts a new thread, keeping the request and the parsing off the main
			// thread.
			Thread thread = new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		// 解析
		private void parseJsonMulti(String strResult) {
			try {
				// connServerForResult returns an empty string on a non-200 status or an I/O error;
				// parsing that throws JSONException, so those failures also reach the catch and
				// roll num back.
				JSONObject jsonObject = new JSONObject(strResult);
				// Only errorCode 1 counts as success; any other code rolls num back so the same
				// page can be asked for again.
				if (((Integer) jsonObject.get("errorCode")) == 1) {
				JSONArray arrayadList = (JSONArray) jsonObject.get("wineshopList");
					// Rows are gathered into a separate list on this thread and handed to the
					// shared list only on the main thread.
					final ArrayList<HotelRecommendListBean> page = new ArrayList<HotelRecommendListBean>();
					if(arrayadList!=null){
						for (int j = 0; j < arrayadList.length(); j++) {
							HotelRecommendListBean hotelinfo = new HotelRecommendListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(j);
							// getString throws JSONException on a missing key, which ends this
							// page through the catch below. The rows read so far are dropped and
							// adapternotify is not reached.
							if(jsonObj.getString("id")!=null){
								String id= jsonObj.getString("id").toString();
								hotelinfo.setId(id);
							}
							if(jsonObj.getString("name")!=null){
								String name= jsonObj.getString("name").toString();
								hotelinfo.setWineshopName(name);
							}
							if(jsonObj.getString("imgUrl")!=null){
								String hotelimgUrl= jsonObj.getString("imgUrl");
								hotelinfo.setImgUrl(hotelimgUrl);
							}
							if(jsonObj.getString("price")!=null){
								String price= jsonObj.getString("price");
								hotelinfo.setPrice(price);
							}
							hotelinfo.setLon(jsonObj.getString("lon"));
							hotelinfo.setLat(jsonObj.getString("lat"));
							hotelinfo.setUrl(jsonObj.getString("url"));
							hotelinfo.setEvaluateCount(jsonObj.getString("evaluateCount"));
							page.add(hotelinfo);
						}
				}
					// The rows join the list the adapter reads on the main thread, just before
					// the fragment's refresh runs there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							hotelArrayList.addAll(page);
						}
					});
					// Called from this worker thread, right after the append has been posted.
					findfragment.adapternotify();
				}else{
					// Example: asking for page 2 set num to 2; this returns it to 1, so the check
					// 1 <= 10/10 lets the next click ask for page 2 again.
					num--;
				}
			} catch (JSONException e) {
				num--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}
		// 使用HttpGet方式在服务器取得数据
		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);
			String strResult = "";
			try {
				// A new client for each request; only a 200 response yields a body, anything else
				// leaves the empty string.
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
	 * Food counterpart of HotelRecommendListTask: it reads foodList instead of wineshopList, fills
	 * name and address instead of name and price, and adjusts cnum instead of num.
	 */
	class CateListTask implements Runnable {
		String url = Server.HOST + "/3H_Android_Service/android.action?";

		public CateListTask(String method,String cityMark,String pageNum) {
			url = url + method+"&cityMark="+cityMark+"&pageNum="+pageNum;
		}

		public void execute() {
			Thread thread = new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			String strResult = connServerForResult(url);
			parseJsonMulti(strResult);
		}
		// 解析
		private void parseJsonMulti(String strResult) {
			try {
				// An empty result from a failed request throws here and ends in the catch, which
				// rolls cnum back.
				JSONObject jsonObject = new JSONObject(strResult);
				if (((Integer) jsonObject.get("errorCode")) == 1) {
				JSONArray arrayadList = (JSONArray) jsonObject.get("foodList");
					final ArrayList<CateListBean> page = new ArrayList<CateListBean>();
					if(arrayadList!=null){
						for (int j = 0; j < arrayadList.length(); j++) {
							CateListBean cateinfo = new CateListBean();
							// As for hotels, a missing key throws JSONException and drops the
							// whole page.
							JSONObject jsonObj = (JSONObject) arrayadList.opt(j);
							if(jsonObj.getString("id")!=null){
								String id= jsonObj.getString("id").toString();
								cateinfo.setId(id);
							}
							if(jsonObj.getString("name")!=null){
								String name= jsonObj.getString("name").toString();
								cateinfo.setName(name);
							}
							if(jsonObj.getString("imgUrl")!=null){
								String hotelimgUrl= jsonObj.getString("imgUrl");
								cateinfo.setImgUrl(hotelimgUrl);
							}
							if(jsonObj.getString("address")!=null){
								String address= jsonObj.getString("address");
								cateinfo.setAddress(address);
							}
							cateinfo.setLon(jsonObj.getString("lon"));
							cateinfo.setLat(jsonObj.getString("lat"));
							cateinfo.setUrl(jsonObj.getString("url"));
							cateinfo.setEvaluateCount(jsonObj.getString("evaluateCount"));
							page.add(cateinfo);
						}
				}
					// The append happens on the main thread, where getView reads cateArrayList.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							cateArrayList.addAll(page);
						}
					});
					findfragment.adapternotify();
				}else{
					// A non-success code returns cnum to the last page held, so the next click
					// repeats the request.
					cnum--;
				}
			} catch (JSONException e) {
				cnum--;
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}
		// 使用HttpGet方式在服务器取得数据
		private String connServerForResult(String strUrl) {
			// Only a 200 response yields a body; errors are printed and the empty string is
			// returned.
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
}
