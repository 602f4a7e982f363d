/*
 * Shows a Baidu map centred on a coordinate passed in as "lon" and "lat" intent string extras,
 * with the device's own position on a location overlay and one marker on a custom overlay.
 * onCreate must call initMap before updateEmptyCar, which needs the map and customOverlay it
 * creates, and onDestroy needs the progressDialog made by initView. While the activity is resumed
 * it is a location listener, and each fix dismisses the GPS progress dialog through the handler,
 * moves the map to the fix, and may post the shared rotation runnable, which reads the
 * navigationMode and direction fields. Map redraws are merged by askRefresh and r_MapRefresh,
 * which share the isMapRefreshing flag.
 */
package com.eldafen.yicheng.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obmenia.location.ILocationChangeListener;
import com.eldafen.yicheng.BaseApplication;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.maputils.CustomItem;
import com.eldafen.yicheng.maputils.CustomOverlay;
import com.eldafen.yicheng.maputils.ICustomOverlayItemOnTap;
import com.eldafen.yicheng.maputils.IPassengerTOnTap;

import java.util.Calendar;
import java.util.List;

public class BDMapActivity extends Activity implements ILocationChangeListener, IPassengerTOnTap {
	private double dlat; // 纬度
	private double dlon; // 经度
	/**
	 * Microdegree forms of dlat and dlon: multiplied by 1e6 and truncated by the int cast. Used as
	 * the map centre and the marker position.
	 */
	private int ilat; // 纬度
	private int ilon; // 经度
	static final int MSG_REFRESH = 6; // 处理请求刷新地图显示的消息
	static final int MSG_SHOW_SCORE = 5; // 显示车辆评分对话框
	static final int MSG_MAPVIEWZOOMCHANGE = 2; // 处理地图视图缩放级别变化回调的消息
	/**
	 * arg1 0 shows the progress dialog and arg1 1 dismisses it. onLocationChange sends 1 on every
	 * non-null fix.
	 */
	static final int MSG_GPS = 3; // GPS信号状态消息
	static final int MSG_DELETE_ITEM = 7; // 删除车辆图标消息
	private Button title_btn_left; // 左上角按钮

	BMapManager mapManager;
	MapView mapView;
	MapController mapController;
	BaseApplication application;

	MKSearch mSearch;
	GeoPoint myPoint; // 当前位置
	ProgressDialog progressDialog; // 进度条对话框

	TextView tvPlate; // 车牌号
	TextView tvFindTime; // 时间
	TextView tvPosition; // 位置信息
	View popViewPos; // 气泡PopView

	ZoomControls zoomControls; // 地图缩放控件

	ImageButton vMapzoomAdd; // 地图缩放"+"按钮
	ImageButton vMapzoomDes; // 地图缩放"-"按钮

	byte lastTranState; // 最后一次乘客交易状态
	GeoPoint lastPoint; // 最后一次GPS点
	String imei; // 手机IMEI
	int shareID; // 共享ID
	int c_wh; // 车头间距

	byte highspeed = 1; // 超速报警
	byte ACC = 1; // 点火
	boolean flag = true; // 运行标识，销毁时置为false
	boolean isFirst = true; // 判断程序是否是第一次启动

	boolean isLeftThreeSec = false;
	boolean isRightThreeSec = false;
	/**
	 * Selects the branch taken in onLocationChange. While true, the map follows the heading; while
	 * false, the map is kept north-up.
	 */
	boolean is_navi_mode = true; // 是否是导航模式
	/**
	 * Angle given to setRotation by the runnable when navigationMode is 1. It also serves as the
	 * overlay direction for slow or small-turn fixes.
	 */
	int curLocationDir = 0; // 当前的地图旋转的角度
	/**
	 * Heading of the last fix whose turn reached the 5-degree threshold. It is not updated for
	 * smaller turns, so slow drift adds up: 90, then 93, then 96 compares 96 with 90 and triggers.
	 */
	int lastLocationDir = 0; // 上次地图旋转的角度
	/**
	 * The runnable reads this: 0 rotates to 0, 1 rotates to curLocationDir, and any other value
	 * rotates to the latest fix's direction.
	 */
	int navigationMode = 0; // 地图模式:0,定位模式，1罗盘模式，2跟随模式

	short myForeDirection = 0; // 记录地图旋转角度
	short myCurDirection = 0;

	MKOfflineMap mOffline = null; // 离线地图

	List<Overlay> mapOverlays; // 地图车辆绘图
	MyLocationOverlay myLocationOverlay = null; // 当前位置绘图层
	LocationData locData = null; // 当前定位数据
	CustomOverlay customOverlay = null; // 上车点绘图

	/**
	 * Counters that limit the rotation posts to two per stay in a mode. Each counter is reset to 0
	 * when the other branch of onLocationChange runs.
	 */
	private int isguding = 0;
	private int isdaohang = 0;
	/**
	 * Latest fix, stored even when null. The runnable checks it for null before using it in mode
	 * 2.
	 */
	private BDLocation location = null; // 百度地图定位信息

	private String plate = ""; // 车牌号
	private String lon = ""; // 经度
	private String lat = ""; // 纬度

	/** 消息处理处 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_MAPVIEWZOOMCHANGE and MSG_SHOW_SCORE are accepted with no action. MSG_REFRESH
			// goes through askRefresh, so bursts of requests collapse into one redraw.
			if (msg.what == MSG_MAPVIEWZOOMCHANGE)
				;
			else if (msg.what == MSG_GPS) {
				if (msg.arg1 == 0) { /** GPS信号开始 */
					// The isShowing checks keep repeated GPS messages from showing or dismissing
					// the dialog twice.
					if (!progressDialog.isShowing())
						progressDialog.show();
				} else if (msg.arg1 == 1) { /** GPS信号结束 */
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}
			} else if (msg.what == MSG_REFRESH)
				askRefresh();
			else if (msg.what == MSG_SHOW_SCORE)
				;
		}
	};

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// zoomIn and zoomOut return whether the level changed. The result lets the image
			// setters gray out a button that could not zoom.
			if (v == vMapzoomAdd) {
				setZoomImageAdd(mapController.zoomIn());
			} else if (v == vMapzoomDes) {
				setZoomImageDes(mapController.zoomOut());
			}
		}
	};

	// 请求刷新地图
	boolean isMapRefreshing = false;
	/**
	 * Clears isMapRefreshing after the redraw so the next askRefresh can schedule again. The null
	 * check covers a post still pending after onDestroy has nulled mapView.
	 */
	Runnable r_MapRefresh = new Runnable() {
		@Override
		public void run() {
			if (mapView != null)
				mapView.refresh();
			isMapRefreshing = false;
			handler.removeCallbacks(r_MapRefresh);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		setContentView(R.layout.activity_main);
		// 获取intent数据
		if (getIntent() != null) {
			if (getIntent().getStringExtra("lon") != null) {
				lon = getIntent().getStringExtra("lon").toString();
			}
			if (getIntent().getStringExtra("lat") != null) {
				lat = getIntent().getStringExtra("lat").toString();
			}
			dlon = Double.valueOf(lon);
			dlat = Double.valueOf(lat);
			// E6 integers are the form GeoPoint takes. For example, 120.5 becomes 120500000.
			ilon = (int) (dlon * 1e6);
			ilat = (int) (dlat * 1e6);
		}
		application = (BaseApplication) getApplication();
		initMap(); // 初始化地图及商户位置信息
		initView(); // 初始化界面
		updateEmptyCar();// 更新商户信息
	}

	@Override
	protected void onResume() {
		// Location callbacks reach this activity only between onResume and onPause, where it is
		// removed from the same listener list.
		mapView.onResume();
		application.getLocationManager().locationChangeListeners.add(this); // 定位接口监听
		super.onResume();
	}

	@Override
	protected void onPause() {
		application.getLocationManager().locationChangeListeners.remove(this); // 注销定位的监听
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// Stops location updates and clears the overlays before mapView.destroy(). mapView is then
		// nulled so the pending refresh runnable skips the redraw.
		application.getLocationManager().stopLocaiton();
		flag = false;
		// 清理地图图层
		clearMaps();
		// 关闭地图
		mapView.destroy();
		mapView = null;
		super.onDestroy();
	}

	private void clearMaps() {
		// Removes every overlay in the list, including the location and custom overlays.
		mapView.getOverlays().clear();
	}

	@Override
	public void onBackPressed() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// Back asks for confirmation first. The positive button finishes the activity, and the
		// negative one only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("退出");
		dialog.setMessage("是否退出程序？");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/** 初始化地图 */
	void initMap() {
		// Zoom starts at 15. The map is centred on the intent coordinate, not on the device
		// position from getMyPoint.
		mapManager = application.getBMapManager();

		mapView = (MapView) this.findViewById(R.id.mapview);
		mapOverlays = mapView.getOverlays();

		mapController = mapView.getController();
		mapController.setZoom(15);
		mapView.setDoubleClickZooming(true);

		application.getLocationManager().startLocation(2, true); // 开启定位
		myPoint = application.getLocationManager().getMyPoint();
		// 定位图层
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();

		// 上车点图层
		customOverlay = new CustomOverlay(getResources().getDrawable(
				R.drawable.kong), customTapInterface);
		mapView.getOverlays().add(customOverlay);

		mapView.refresh();
		mapController.setCenter(new GeoPoint(ilat, ilon));
		// lastPoint is a separate GeoPoint, so the in-place setters in onLocationChange never
		// change the object returned by getMyPoint.
		lastPoint = new GeoPoint(myPoint.getLatitudeE6(),
				myPoint.getLongitudeE6()); // 初始化LASTPOINT为当前点
	}

	void initView() {
		title_btn_left = (Button) this.findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.guide_slide_in,
						R.anim.guide_slide_out);
			}
		});

		vMapzoomAdd = (ImageButton) this.findViewById(R.id.vMapzoomAdd);
		vMapzoomDes = (ImageButton) this.findViewById(R.id.vMapzoomDes);
		vMapzoomAdd.setOnClickListener(myOnClickListener);
		vMapzoomDes.setOnClickListener(myOnClickListener);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("GPS定位中，请稍候...");
		// The dialog stays up until a location fix sends MSG_GPS with arg1 1.
		if (!application.isGpsReady) {
			progressDialog.show();
		}
	}

	/** 获取当前的寻车模式 */
	private boolean get_navi_mode() {
		return is_navi_mode;
	}

	/** 设置寻车模式 */
	private void set_navi_mode(boolean mode) {
		is_navi_mode = mode;
	}

	@SuppressWarnings("deprecation")
	void setZoomImageAdd(boolean res) {
		// Both buttons are reset to normal images first. Then "+" is grayed at the maximum level
		// or one below it. With a maximum of 19, level 18 grays it and level 17 leaves it normal.
		vMapzoomDes.setBackgroundResource(R.drawable.mapzoom_des);
		vMapzoomAdd.setBackgroundResource(R.drawable.mapzoom_add);
		if (!res && mapView.getZoomLevel() >= mapView.getMaxZoomLevel()) {
			vMapzoomAdd.setBackgroundResource(R.drawable.mapzoom_add_gray);
		} else if (mapView.getZoomLevel() >= mapView.getMaxZoomLevel() - 1) {
			vMapzoomAdd.setBackgroundResource(R.drawable.mapzoom_add_gray);
		}
	}

	@SuppressWarnings("deprecation")
	void setZoomImageDes(boolean res) {
		// Mirror of setZoomImageAdd. With a minimum of 3, level 4 or lower grays the "-" button.
		vMapzoomDes.setBackgroundResource(R.drawable.mapzoom_des);
		vMapzoomAdd.setBackgroundResource(R.drawable.mapzoom_add);
		if (!res && mapView.getZoomLevel() <= mapView.getMinZoomLevel()) {
			vMapzoomDes.setBackgroundResource(R.drawable.mapzoom_des_gray);
		} else if (mapView.getZoomLevel() <= mapView.getMinZoomLevel() + 1) {
			vMapzoomDes.setBackgroundResource(R.drawable.mapzoom_des_gray);
		}
	}

	void updateLocationData(BDLocation location) {
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.speed = location.getSpeed();
		// Takes the overlay arrow direction from the fix itself. NorthLocationData instead uses a
		// supplied angle.
		locData.direction = location.getDerect();
	}

	void NorthLocationData(BDLocation location, int curLocationDir) {
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.speed = location.getSpeed();
		locData.direction = (float) (curLocationDir / 1.0);
	}

	/** 请求刷新地图 */
	private void askRefresh() {
		// The first call sets the flag and posts one redraw 1000 ms later. Calls at 300 ms and 800
		// ms then do nothing, giving a single refresh at about 1000 ms.
		if (!isMapRefreshing) {
			isMapRefreshing = true;
			handler.postDelayed(r_MapRefresh, 1000);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/** 百度地图定位信息变化回调处理处 */
	@Override
	public void onLocationChange(BDLocation location) {
		this.location = location;
		if (location != null) {
			handler.sendMessage(handler.obtainMessage(MSG_GPS, 1, 0));
			myPoint = application.getLocationManager().getMyPoint();
			// Updates lastPoint in place rather than replacing it.
			lastPoint.setLatitudeE6(myPoint.getLatitudeE6());
			lastPoint.setLongitudeE6(myPoint.getLongitudeE6());
			if (get_navi_mode()) {
				isguding = 0;
				// A direction of -1 means the fix carries no heading, so the map follows the
				// position with no rotation post.
				if ((int) location.getDerect() != -1) {
					int direction = (int) location.getDerect();
					// The turn since lastLocationDir is taken as an absolute difference. From 90,
					// a heading of 93 (difference 3) takes the small-turn branch, while 96
					// (difference 6) goes on to the speed check.
					if (Math.abs(direction - lastLocationDir) >= 5) {
						// At speed 1.0 or more, every qualifying fix sets mode 2 and rotates to
						// the fix heading. Slower fixes keep curLocationDir, and they rotate only
						// for the first two such fixes.
						if (location.getSpeed() >= 1.0) {
							curLocationDir = (int) location.getDerect();
							navigationMode = 2;
							updateLocationData(location);
							myLocationOverlay.setData(locData);
							askRefresh();
							mapController.animateTo(new GeoPoint(
									(int) (locData.latitude * 1e6),
									(int) (locData.longitude * 1e6)));
							handler.postDelayed(runnable, 100);

						} else {
							NorthLocationData(location, curLocationDir);
							myLocationOverlay.setData(locData);
							askRefresh();
							mapController.animateTo(new GeoPoint(
									(int) (locData.latitude * 1e6),
									(int) (locData.longitude * 1e6)));
							if (isdaohang < 2) {
								isdaohang++;
								navigationMode = 1;
								handler.postDelayed(runnable, 100);
							}
						}
						lastLocationDir = direction;
					} else {
						NorthLocationData(location, curLocationDir);
						myLocationOverlay.setData(locData);
						askRefresh();
						mapController.animateTo(new GeoPoint(
								(int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
						if (isdaohang < 2) {
							isdaohang++;
							navigationMode = 1;
							handler.postDelayed(runnable, 100);
						}
					}
				} else {
					updateLocationData(location);
					myLocationOverlay.setData(locData);
					askRefresh();
					mapController.animateTo(new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)));
				}
			} else {
				// In this branch the map is set north-up (rotation 0) for the first two fixes.
				// curLocationDir then follows the fix heading, so a later switch to navigation
				// mode starts from it.
				isdaohang = 0;
				updateLocationData(location);
				myLocationOverlay.setData(locData);
				askRefresh();
				mapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				if (isguding < 2) {
					isguding++;
					navigationMode = 0;
					handler.postDelayed(runnable, 100);
				}
				curLocationDir = (int) location.getDerect();
			}

		}
	}

	/**
	 * Posted 100 ms after a fix. It calls mapView.refresh() directly instead of going through
	 * askRefresh, so the rotation shows without the one-second delay.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (navigationMode == 1) {
				mapController.setRotation(curLocationDir);
			} else if (navigationMode == 0) {
				mapController.setRotation(0);
			} else if (location != null)
				mapController
						.setRotation((int) location.getDerect());
			if (mapView != null)
				mapView.refresh();
		}
	};

	ICustomOverlayItemOnTap customTapInterface = new ICustomOverlayItemOnTap() {
		@Override
		public void onCustomOverlayItemTap() {
		}

		@Override
		public void onCustomOverlayItemClick(CustomItem item) {
		}
	};

	@Override
	public void onPassengerTOnTap() {
	}

	// 空车点
	private void updateEmptyCar() {
		System.out.println("updateEmptyCar");
		opeCarOverlayItem();
	}

	/**
	 * 添加车图标
	 */
	private synchronized void opeCarOverlayItem() {
		// The loop body runs once. It adds one marker at the intent coordinate with fixed field
		// values and state 1.
		for (int i = 0; i < 1; i++) {
			CustomItem item;
			item = new CustomItem(new GeoPoint(ilat, ilon), "taxi", "12345698");
			item.date = Calendar.getInstance().getTime();
			item.dataType = 1;
			item.setImei("12345698");
			item.setPlate("12");
			item.setSj_name("xiaoxiao");
			item.setLat(ilat);
			item.setLon(ilon);
			item.setState((byte) 1);
			item.setMarker(getCarDrawable((byte) 1));
			customOverlay.addItem(item);
		}
		mapView.getOverlays().add(customOverlay);
		askRefresh();
		System.out.println("add car item");
	}

	/**
	 * Adds one marker at a fixed microdegree coordinate. Unlike opeCarOverlayItem, it does not add
	 * customOverlay to the overlay list again.
	 */
	private synchronized void opeCarOverlayItemmoni() {
		CustomItem item;
		item = new CustomItem(new GeoPoint(30291913, 120112966), "taxi",
				"12345678");
		item.date = Calendar.getInstance().getTime();
		item.dataType = 1;
		item.setImei("13695463");
		item.setPlate("浙A68753");
		item.setSj_name("王小二");
		item.setMarker(getCarDrawable((byte) 1));
		item.setLat(30291913);
		item.setLon(120112966);
		item.setState((byte) 1);
		customOverlay.addItem(item);
		askRefresh();
	}

	// 根据车状态获取图标
	private Drawable getCarDrawable(byte state) {
		// Both branches return ic_address, so every state gets the same icon.
		return state == 1 ? getResources().getDrawable(R.drawable.ic_address)
				: getResources().getDrawable(R.drawable.ic_address);
	}

	/**
	 * Upper-cases only the ASCII letters a to z by subtracting 32, and copies all other characters
	 * unchanged. "zj-a1" gives "ZJ-A1", and null or "" gives "".
	 */
	public static String StringChange(String input) {
		if (input == null || input.equals(""))
			return "";
		StringBuilder result = new StringBuilder();
		// 全转换为大写
		int j = input.length();
		int i = 0;
		for (; i < j; i++) {
			char C_test = input.charAt(i);
			if ((C_test >= 65 && C_test <= 65 + 25)
					|| (C_test >= 97 && C_test <= 97 + 25)) {
				if (C_test >= 97 && C_test <= 97 + 25)
					C_test -= 32;
				result.append(C_test);
			} else
				result.append(C_test);
		}
		return result.toString();
	}

}
