/*
 * Builds a hotel search form with four pickers (room type, price, area and hotel style) and opens
 * ListviewStyle with the chosen codes. onCreateView inflates the layout, creates the main-thread
 * Handler, starts a background GetAreaTask for the area list, then wires the listeners. Each
 * Radio*Listener shows a single-choice dialog; its RadioOnClick partner stores the tapped index
 * and posts a message so the Handler updates the label. The area list comes from a server JSON
 * reply parsed on the worker thread. It is handed to the Handler through areaArrayList and message
 * 5, which builds the area arrays and enables the area picker.
 */
package com.eldafen.yicheng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.MainActivity;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.AreaListBean;
import com.eldafen.yicheng.sliding.actionbar.IARActionBar;
import com.eldafen.yicheng.sliding.actionbar.OnBackClickListener;
import com.eldafen.yicheng.ui.ListviewStyle;

import java.io.IOException;
import java.io.InputStream;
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

@SuppressLint("ValidFragment")
public class SearchActivityFragment extends Fragment implements OnBackClickListener {

	protected View mView;
	private Activity mActivity;

	private IARActionBar action_bar;
	private Context context;
	private RelativeLayout search_btn, area, price, style, hotel_style, rel_bg;
	/**
	 * Each RadioOnClick holds the index its dialog preselects on the next open. The starting
	 * values match the initial istyle, iprice and ihotelstyle. OnClick3 stays null until the area
	 * list has loaded.
	 */
	private RadioOnClick1 OnClick1 = new RadioOnClick1(1);
	private RadioOnClick2 OnClick2 = new RadioOnClick2(0);
	private RadioOnClick3 OnClick3;
	private RadioOnClick4 OnClick4 = new RadioOnClick4(0);
	private TextView hotel_style_text, search_areatext, search_pricetext, search_styletext;
	private Handler handler;
	private BaseApplication application;
	private Bitmap btp = null;

	/**
	 * The worker thread appends to this list, and the main thread reads it only after message 5
	 * arrives.
	 */
	ArrayList<AreaListBean> areaArrayList = new ArrayList<AreaListBean>();

	private String Sarea, Sprice, Shotelstyle, Sstyle;

	/**
	 * These are parallel arrays: areas[i] is the name shown in the dialog and areamarks[i] is the
	 * code sent for that same entry.
	 */
	private String[] areas, areamarks;

	private LayoutInflater inflater;

	/**
	 * Index order matters: the search button turns index 0 into "0" and indexes 1 to 13 into the
	 * letters "a" to "m".
	 */
	private String[] hotelstyles = { "不限", "异国风情", "中式", "古典文雅", "江南", "禅文化", "民国风情", "乡村田园", "浪漫情侣",
			"艺术", "音乐图书", "茶文化", "中西合璧", "时尚简约", };

	private String[] prices = { "不限", "0-150", "150-300", "300-500", "500-1000", "1000以上" };

	private String[] styles = { "不限", "大床房", "标准房", "套房", "商务大床房", "商务标准间", "其他" };

	/**
	 * These are the current selections used by the search button. istyle and iarea start at 1, so
	 * the first labels show styles[1] and, once loaded, areas[1].
	 */
	public int ihotelstyle = 0, istyle = 1, iprice = 0, iarea = 1;

	public SearchActivityFragment() {
	}

	/**
	 * Instances the framework recreates go through the empty constructor; onCreateView takes
	 * mActivity from the hosting activity.
	 */
	@SuppressLint("ValidFragment")
	public SearchActivityFragment(BaseApplication application, Activity mActivity, Context context) {
		this.application = application;
		this.mActivity = mActivity;
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.sliding_searchcenter, container, false);
		mActivity = getActivity();
		initView();
		// The handler must exist before GetAreaTask starts, because the worker thread sends its
		// result through it.
		createHandler();

		// When no city mark is set, the area request falls back to the fixed mark shown.
		if (BaseApplication.citymark != null) {
			GetAreaTask beerTask = new GetAreaTask("getArea", BaseApplication.citymark);
			beerTask.execute();
		} else {
			GetAreaTask beerTask = new GetAreaTask("getArea", "17,245");
			beerTask.execute();
		}

		// This runs after initView, since the listeners go on the views found there. The area row
		// gets its listener later, in the handler's case 5.
		setListener();

		return mView;
	}

	/**
	 * initView
	 */
	private void initView() {
		rel_bg = (RelativeLayout) mView.findViewById(R.id.rel_bg);

		InputStream is = getResources().openRawResource(R.drawable.search_bg);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// inSampleSize 2 decodes at half width and half height, a quarter of the pixels; for
		// example, a 1080x1920 image becomes 540x960.
		options.inSampleSize = 2;
		btp = BitmapFactory.decodeStream(is, null, options);
		@SuppressWarnings("deprecation")
		BitmapDrawable drawable = new BitmapDrawable(btp);
		rel_bg.setBackgroundDrawable(drawable);

		action_bar = (IARActionBar) mView.findViewById(R.id.action_bar);
		style = (RelativeLayout) mView.findViewById(R.id.style);
		area = (RelativeLayout) mView.findViewById(R.id.area);
		price = (RelativeLayout) mView.findViewById(R.id.price);
		hotel_style = (RelativeLayout) mView.findViewById(R.id.hotel_style);
		hotel_style_text = (TextView) mView.findViewById(R.id.hotel_style_text);

		search_styletext = (TextView) mView.findViewById(R.id.search_styletext);
		search_areatext = (TextView) mView.findViewById(R.id.search_areatext);
		search_pricetext = (TextView) mView.findViewById(R.id.search_pricetext);

		hotel_style_text.setText(hotelstyles[0]);
		search_styletext.setText(styles[1]);
		search_pricetext.setText(prices[0]);
		// Areas load asynchronously, so on a fresh view this is still null, and the label is set
		// by message 5 instead.
		if (areas != null)
			search_areatext.setText(areas[1]);

		search_btn = (RelativeLayout) mView.findViewById(R.id.search_btn);

	}

	/**
	 * 设置监听
	 * 
	 */
	protected void setListener() {

		action_bar.setOnBackClickListener(this);
		action_bar.setTitle("搜索");
		style.setOnClickListener(new RadioClickListener1());
		price.setOnClickListener(new RadioClickListener2());
		hotel_style.setOnClickListener(new RadioClickListener4());
		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each room-type index becomes its own digit string. An index outside 0 to 6
				// leaves Sstyle at its previous value.
				if (istyle == 0) {
					Sstyle = "0";

				} else if (istyle == 1) {
					Sstyle = "1";

				} else if (istyle == 2) {
					Sstyle = "2";

				} else if (istyle == 3) {
					Sstyle = "3";

				} else if (istyle == 4) {
					Sstyle = "4";

				} else if (istyle == 5) {
					Sstyle = "5";

				} else if (istyle == 6) {
					Sstyle = "6";

				}

				if (iprice == 0) {
					Sprice = "0";

				} else if (iprice == 1) {
					Sprice = "1";

				} else if (iprice == 2) {
					Sprice = "2";

				} else if (iprice == 3) {
					Sprice = "3";

				} else if (iprice == 4) {
					Sprice = "4";

				} else if (iprice == 5) {
					Sprice = "5";

				}
				// Until the area list arrives, Sarea keeps its previous value, null on first use.
				// The length check keeps iarea inside areamarks.
				if (areamarks != null)
					if (iarea < areamarks.length) {
						Sarea = areamarks[iarea];

					}
				Log.i("------------------------------", "----------Sarea------------" + Sarea);

				// This maps hotel style indexes to letters; for example, ihotelstyle 3 ("古典文雅")
				// gives "c".
				if (ihotelstyle == 0) {
					Shotelstyle = "0";

				} else if (ihotelstyle == 1) {
					Shotelstyle = "a";

				} else if (ihotelstyle == 2) {
					Shotelstyle = "b";

				} else if (ihotelstyle == 3) {
					Shotelstyle = "c";

				} else if (ihotelstyle == 4) {
					Shotelstyle = "d";

				} else if (ihotelstyle == 5) {
					Shotelstyle = "e";

				} else if (ihotelstyle == 6) {
					Shotelstyle = "f";

				} else if (ihotelstyle == 7) {
					Shotelstyle = "g";

				} else if (ihotelstyle == 8) {
					Shotelstyle = "h";

				} else if (ihotelstyle == 9) {
					Shotelstyle = "i";

				} else if (ihotelstyle == 10) {
					Shotelstyle = "j";

				} else if (ihotelstyle == 11) {
					Shotelstyle = "k";

				} else if (ihotelstyle == 12) {
					Shotelstyle = "l";

				} else if (ihotelstyle == 13) {
					Shotelstyle = "m";

				}

				// ListviewStyle receives the four codes under these extra keys.
				Intent it = new Intent(mActivity, ListviewStyle.class);
				it.putExtra("Shotelstyle", Shotelstyle);
				it.putExtra("Sstyle", Sstyle);
				it.putExtra("Sprice", Sprice);
				it.putExtra("Sarea", Sarea);
				startActivity(it);

			}
		});

	}

	@Override
	public void onBackClick() {
		showSlidingMenu();
	}

	/**
	 * This works only when the host activity is MainActivity.
	 */
	protected void showSlidingMenu() {
		((MainActivity) mActivity).showMenu();
	}

	/**
	 * 生成Handler对象
	 */
	private void createHandler() {
		// The Handler is created in onCreateView on the main thread, so it runs on the main
		// looper, and worker-thread results can touch views here. Cases 0 to 3 refresh one label
		// each from the current index; case 5 consumes the loaded area list.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					search_styletext.setText(styles[istyle]);
					break;
				case 1:
					search_pricetext.setText(prices[iprice]);
					break;
				case 2:
					if (areas != null)
						search_areatext.setText(areas[iarea]);
					break;
				case 3:
					hotel_style_text.setText(hotelstyles[ihotelstyle]);
					break;

				case 5: {

					// The arrays are sized from the list. For example, three loaded areas give
					// arrays of length 3 and the label shows the second entry.
					areas = new String[areaArrayList.size()];
					areamarks = new String[areaArrayList.size()];

					for (int i = 0; i < areaArrayList.size(); i++) {
						areas[i] = areaArrayList.get(i).getAreaName();
						areamarks[i] = areaArrayList.get(i).getAreaMark();
					}
					if (areas != null)
						if (areas.length > 1) {
							search_areatext.setText(areas[1]);
							OnClick3 = new RadioOnClick3(1);
							area.setOnClickListener(new RadioClickListener3());
						}
					break;
				}

				}
				super.handleMessage(msg);
			}
		};
	}

	class GetAreaTask implements Runnable {

		String url;

		public GetAreaTask(String method, String cityMark) {

			// The URL has the form HOST + path + "?" + method + "&cityMark=" + cityMark; for
			// example, ("getArea", "5") ends in "?getArea&cityMark=5".
			url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&" + "cityMark=" + cityMark;

		}

		public void execute() {
			// 启动线程
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {
			// If the request fails or the status is not 200, strResult is "". new JSONObject("")
			// then throws JSONException, which is caught, so no message is sent.
			String strResult = connServerForResult(url);// 调用连接服务器的方法，并接受其返回值
			parseJsonMulti(strResult);// 解析服务器返回的结果
		}

		private void parseJsonMulti(String strResult) {

			try {
				JSONObject jsonObject = new JSONObject(strResult);

				int errcode = (Integer) jsonObject.get("errorCode");

				// Only errorCode 1 leads to parsing the list and sending message 5.
				if (errcode != 1) {

					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				} else {
					JSONArray arrayadList = (JSONArray) jsonObject.get("areaList");
					if (arrayadList != null) {
						// Each element becomes one AreaListBean appended in server order.
						// getString throws if a key is missing, which ends the loop through the
						// outer catch.
						for (int i = 0; i < arrayadList.length(); i++) {

							AreaListBean areainfo = new AreaListBean();
							JSONObject jsonObj = (JSONObject) arrayadList.opt(i);

							if (jsonObj.getString("areaName") != null) {
								String areaName = jsonObj.getString("areaName").toString();
								areainfo.setAreaName(areaName);
							}
							if (jsonObj.getString("areaMark") != null) {
								String areaMark = jsonObj.getString("areaMark").toString();
								areainfo.setAreaMark(areaMark);
							}

							areaArrayList.add(areainfo);
						}
					}

					// This is sent only after the whole list is built, so the handler never sees a
					// partial list.
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);

				}

			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}

		}

		private String connServerForResult(String url) {// 连接服务器的处理方法
			HttpGet httpRequest = new HttpGet(url);
			// 发送一个get请求给相应的服务器
			String strResult = "";
			try {
				// A new client is created for every request.
				HttpClient httpClient = new DefaultHttpClient(); // 取得默认的HttpClient
				HttpResponse httpResponse = httpClient.execute(httpRequest);// 取得HttpResponse

				int state = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response body is kept; any other status returns the empty string.
				if (state == HttpStatus.SC_OK) {

					// 取得返回的字符串
					strResult = EntityUtils.toString(httpResponse.getEntity());// EntityUtils，对连接后返回的数据的一个解析类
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
	 * 某一功能选择listener
	 * 
	 * 
	 * 
	 */
	class RadioClickListener1 implements View.OnClickListener {

		public void onClick(View v) {
			// The dialog preselects OnClick1's stored index, so reopening it shows the last
			// choice.
			AlertDialog ad = new AlertDialog.Builder(mActivity).setTitle("请选择房型").setSingleChoiceItems(styles,// 内容
					OnClick1.getIndex(),// 默认选中项
					OnClick1).create();
			ad.show();
		}
	}

	class RadioOnClick1 implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick1(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * whichButton is the tapped item's position. It is stored in the listener for the next
		 * dialog and in istyle for the search, and message 0 then updates the label.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

			setIndex(whichButton);
			istyle = index;

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);

			dialog.dismiss(); // 关闭dialog

		}
	}

	/**
	 * 某一功能选择listener
	 * 
	 * 
	 * 
	 */
	class RadioClickListener2 implements View.OnClickListener {

		public void onClick(View v) {
			// This works like the room-type picker, using prices and OnClick2.
			AlertDialog ad = new AlertDialog.Builder(mActivity).setTitle("请选择价格").setSingleChoiceItems(prices,// 内容
					OnClick2.getIndex(),// 默认选中项
					OnClick2).create();
			ad.show();
		}
	}

	class RadioOnClick2 implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick2(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * This stores the tapped price position in iprice and posts message 1 to refresh the price
		 * label.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

			setIndex(whichButton);
			iprice = index;

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

			dialog.dismiss(); // 关闭dialog

		}
	}

	/**
	 * 某一功能选择listener
	 * 
	 * 
	 * 
	 */
	class RadioClickListener3 implements View.OnClickListener {

		public void onClick(View v) {
			// This listener is only attached after message 5, so areas and OnClick3 are set by the
			// time it runs.
			AlertDialog ad = new AlertDialog.Builder(mActivity).setTitle("请选择区域").setSingleChoiceItems(areas,// 内容
					OnClick3.getIndex(),// 默认选中项
					OnClick3).create();
			ad.show();
		}
	}

	class RadioOnClick3 implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick3(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * This stores the tapped area position in iarea, which later indexes areamarks, and posts
		 * message 2.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

			setIndex(whichButton);
			iarea = index;

			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);

			dialog.dismiss(); // 关闭dialog

		}
	}

	/**
	 * 某一功能选择listener
	 * 
	 * 
	 * 
	 */
	class RadioClickListener4 implements View.OnClickListener {

		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mActivity).setTitle("请选择风格")
					.setSingleChoiceItems(hotelstyles,// 内容
							OnClick4.getIndex(),// 默认选中项
							OnClick4).create();
			ad.show();
		}
	}

	class RadioOnClick4 implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick4(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * This stores the tapped style position in ihotelstyle, which the search button turns into
		 * a letter code, and posts message 3.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

			setIndex(whichButton);
			ihotelstyle = index;

			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);

			dialog.dismiss(); // 关闭dialog

		}
	}

}
