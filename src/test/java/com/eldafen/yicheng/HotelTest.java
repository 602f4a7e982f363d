/*
 * Robolectric tests that drive the hotel screens end to end: the recommended list on the main
 * screen, the hotel detail with its room pages, collecting, panoramas, the map, calling and
 * sharing. Most tests start from main(), which waits for the first page of hotels. They then call
 * open(), which taps a row and passes the detail screen to loaded() to wait until its rows and
 * picture are in. Failures are injected with backend.failNext before the request they should hit,
 * and server state such as an account's collection is read back through call. The LocationClient
 * fix and the last-created WeChat, Weibo and QQ objects are static and outlive a single test.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eldafen.yicheng.bean.HoteldetailListInfo;
import com.eldafen.yicheng.maputils.CustomOverlay;
import com.eldafen.yicheng.ui.BDMapActivity;
import com.eldafen.yicheng.ui.MyCollectActivity;
import com.eldafen.yicheng.ui.OneKeyShareActivity;
import com.eldafen.yicheng.ui.PickDetailActivityTest;
import com.eldafen.yicheng.ui.PickDetailPanoramaActivity;
import com.eldafen.yicheng.ui.RoomStyleGridviewActivity;
import com.eldafen.yicheng.ui.UPhoneActivity;
import com.eldafen.yicheng.ui.WebViewActivity;
import com.eldafen.yicheng.ui.booking.BookingActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * backend, waitFor, text, call, loggedIn, menu, next and loadMoreAfterAFailure are not declared
 * here, so they come from AppTestBase.
 */
public class HotelTest extends AppTestBase {

	@Test
	public void recommendationsShowTheCityHotelsLoadMoreAndOpenAnAppendedRowLikeTheFirstPage() {
		MainActivity main = main();
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		// Row 0 is built straight from the adapter rather than taken from the laid-out list, so
		// the check does not depend on which rows are on screen.
		View row = hotels.getAdapter().getView(0, null, hotels);
		assertEquals("浪漫小屋", text(row, R.id.text_title));
		assertEquals("368", text(row, R.id.text_price));
		assertEquals("曙光路120号", text(row, R.id.address));
		assertEquals("1.41km", text(row, R.id.distance));
		// Position 10 has no item although the list holds 11 rows: the first page is ten hotels
		// followed by one extra row, which the load-more step below works from.
		assertNull(hotels.getAdapter().getItem(10));

		loadMoreAfterAFailure(hotels, "getWineshopAndFood");
		// More than 11 rows means hotels from the second page were appended, and row 10, where the
		// extra row was, is then the first appended hotel.
		waitFor("the second page", () -> hotels.getAdapter().getCount() > 11);
		hotels.performItemClick(hotels.getAdapter().getView(10, null, hotels), 10, 10);
		Intent detail = shadowOf(main).getNextStartedActivity();
		String id = detail.getStringExtra("id");
		// The panorama path ends with the same id sent in the extra, so a second-page hotel
		// carries the same fields as a first-page one.
		assertTrue(detail.getStringExtra("panoramicPath").endsWith("/3H_Android/panorama/" + id + ".html"));
		assertTrue(Double.parseDouble(detail.getStringExtra("lon")) > 120);
	}

	@Test
	public void detailShowsTheHotelItsRoomStylesAndRoomsAndTheRoomsBookButtonBooksThatRoom() {
		PickDetailActivityTest d = open(main(), 1);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		// Rows 0 to 2 of the detail list are the picture, the room-style grid and the
		// introduction, so rooms start at row 3.
		View intro = list.getAdapter().getView(2, null, list);
		assertEquals("湖畔小筑", text(intro, R.id.introduce_middle_title));
		assertEquals("北山街12号", text(intro, R.id.introduce_bottom_address_text));
		assertEquals("园景标准间", text(list.getAdapter().getView(4, null, list), R.id.style_name));
		assertEquals("368元/晚", text(list.getAdapter().getView(4, null, list), R.id.text_price));
		// Row 3's type name is read from the bean because the booking extra at the end of this
		// test must match it.
		assertEquals("湖景大床房", ((HoteldetailListInfo) list.getAdapter().getItem(3)).getWineshopType());

		GridView grid = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gridview_roomstyle);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second style opens the full style screen, whose index 1 must show the same
		// name as room row 4.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		RoomStyleGridviewActivity styles = next(d, RoomStyleGridviewActivity.class);
		GridView all = (GridView) styles.findViewById(R.id.gridview_roomstyle);
		assertEquals("园景标准间", text(all.getAdapter().getView(1, null, all), R.id.room_style_name));

		// Tapping room row 3 opens its panorama in a web view, and the sched button there forwards
		// the room's type and id to BookingActivity.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		WebViewActivity room = next(d, WebViewActivity.class);
		assertTrue(shadowOf((WebView) room.findViewById(R.id.pic_webview)).getLastLoadedUrl().endsWith("/panorama/r101-1.html"));
		room.findViewById(R.id.sched).performClick();
		Intent booking = shadowOf(room).getNextStartedActivity();
		assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("湖景大床房", booking.getStringExtra("styles"));
		assertEquals("r101-1", booking.getStringExtra("ids"));
	}

	/** A detail that fails to load says so; drawing the last rooms asks for the next page, and again after it failed. */
	@Test
	public void detailLoadsTheNextRoomsAfterAFailedPage() {
		// The first launch gets a failed info request and only has to show the network-error
		// toast; the second launch below loads normally.
		backend.failNext("getWineshopinfo");
		Robolectric.buildActivity(PickDetailActivityTest.class, new Intent().putExtra("id", "h111")).setup();
		waitFor("the failure toast", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		PickDetailActivityTest d = Robolectric.buildActivity(PickDetailActivityTest.class, new Intent().putExtra("id", "h111")).setup().get();
		ListView list = (ListView) d.findViewById(R.id.xListView);
		// 13 rows are the three header rows plus ten rooms.
		waitFor("the first ten rooms", () -> list.getCount() == 13);
		backend.failNext("getWineshopinfo");
		// While the count is still 13, the condition draws row 12, the last room, which asks for
		// the next page, and returns false; once the count changes it returns true. failNext makes
		// the first page request fail, so reaching 14 needs a later draw to ask again.
		waitFor("the eleventh room", () -> {
			if (list.getCount() != 13)
				return true;
			list.getAdapter().getView(12, null, list);
			return false;
		});
		assertEquals(14, list.getCount());
	}

	/** At a phone's 320dp, the title sits between the back and share buttons, and its text fits there. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailTitleStaysClearOfTheTitleBarButtons() {
		PickDetailActivityTest d = open(main(), 1);
		View back = d.findViewById(R.id.back_btn), share = d.findViewById(R.id.share_btn);
		// The title is the TextView sibling of the share button holding the title text; if none
		// matches, title stays null and the assertions below throw NullPointerException.
		ViewGroup bar = (ViewGroup) share.getParent();
		TextView title = null;
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof TextView && "酒店详情".equals(((TextView) bar.getChildAt(i)).getText().toString()))
				title = (TextView) bar.getChildAt(i);
		// Native graphics mode gives real layout and text measurement, so these widths come from
		// an actual 320-wide bar.
		assertEquals(320, bar.getWidth());
		assertTrue(title.getLeft() >= back.getRight() && title.getRight() <= share.getLeft());
		// The measured text must fit in the view's width less its total left and right padding, so
		// no glyph is clipped.
		assertTrue(title.getPaint().measureText("酒店详情") <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
	}

	@Test
	public void offlineTheTappedRoomOpensAfterTheDialogWithItsTypeIdAndPrice() {
		PickDetailActivityTest d = open(main(), 1);
		ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection, which makes the tap on
		// room row 4 raise a dialog instead of opening the room at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition is true from the start, so whatever this call does comes from waitFor
		// itself, not from the check.
		waitFor("the dialog's answer", () -> true);
		Intent room = shadowOf(d).getNextStartedActivity();
		assertEquals("园景标准间", room.getStringExtra("styles"));
		assertEquals("r101-2", room.getStringExtra("ids"));
		// Row 4 is the second room, r101-2, with the same style and price shown in the detail
		// test.
		assertEquals("368", room.getStringExtra("price"));
	}

	@Test
	public void roomsOfAFurtherPageAreShownAndOpenTheirPanorama() {
		PickDetailActivityTest d = open(main(), 0);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		// Hotel row 0 has more than ten rooms, so its detail starts at 13 rows and gains a 14th
		// once the next page arrives.
		assertEquals(13, list.getCount());
		// Drawing row 12, the last room of the first page, is what asks for the next page.
		list.getAdapter().getView(12, null, list);
		waitFor("the second page of rooms", () -> list.getCount() == 14);
		assertEquals("餐厅包间", text(list.getAdapter().getView(13, null, list), R.id.style_name));
		list.performItemClick(list.getAdapter().getView(13, null, list), 13, 13);
		assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("url").endsWith("/panorama/r111-11.html"));
	}

	@Test
	public void collectAsksToLogInThenCollectedIsListedAndUncollectedIsGone() throws Exception {
		MainActivity main = main();
		// Row 2 is opened before anyone is logged in, so collecting must lead to the login screen
		// with type "1" instead of saving.
		PickDetailActivityTest out = open(main, 2);
		out.findViewById(R.id.collect_btn).performClick();
		Intent login = shadowOf(out).getNextStartedActivity();
		assertEquals(PersonLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("type"));

		loggedIn("13800000002", "LC100002");
		// After logging in, the same hotel is opened again so the collect button now acts for that
		// account.
		PickDetailActivityTest d = open(main, 2);
		String id = d.getIntent().getStringExtra("id");
		d.findViewById(R.id.collect_btn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The account's collection is read from the server through call until it names the hotel
		// id, so the check covers the server and not only the toast.
		waitFor("the collection on the server", () -> call("getMyCollect&cellPhone=13800000002&pageNum=1").toString().contains(id));

		MyCollectActivity mine = myCollection(main);
		ListView list = (ListView) mine.findViewById(R.id.listview_hotel);
		// Exactly one entry is expected, so this account's collection must hold only the hotel
		// just collected.
		waitFor("my collection", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(d.wineshopName, text(list.getAdapter().getView(0, null, list), R.id.text_title));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Opening from the collection must reach the same hotel id, and a second collect tap there
		// removes it.
		PickDetailActivityTest again = loaded(next(mine, PickDetailActivityTest.class));
		assertEquals(id, again.getIntent().getStringExtra("id"));
		again.findViewById(R.id.collect_btn).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		waitFor("the collection gone on the server", () -> !call("getMyCollect&cellPhone=13800000002&pageNum=1").toString().contains(id));

		// myCollection opens a fresh collection screen, so the emptied list is fetched anew rather
		// than read from the earlier screen.
		ListView after = (ListView) myCollection(main).findViewById(R.id.listview_hotel);
		waitFor("my empty collection", () -> after.getAdapter() != null && after.getAdapter().getCount() == 0);
	}

	@Test
	public void aFailedCollectionLoadSaysSoAndLeavingStopsTheLocationUpdates() {
		loggedIn("13800000001", "LC100001");
		// Only the collection request fails; the screen still sets up, shows the network-error
		// toast, and is then taken through pause, stop and destroy.
		backend.failNext("getMyCollect");
		ActivityController<MyCollectActivity> mine = Robolectric.buildActivity(MyCollectActivity.class).setup();
		waitFor("the failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		LocationManager locations = (LocationManager) mine.get().getSystemService(Context.LOCATION_SERVICE);
		mine.pause().stop().destroy();
		// No location listener may stay registered with the LocationManager once the screen is
		// destroyed.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void collectionLoadMoreRowsOpenTheirHotelLikeTheFirstPage() throws Exception {
		// Eleven ids are one more than a first page of ten, so one collected hotel has to come
		// from the second page.
		String[] ids = { "h101", "h102", "h103", "h104", "h105", "h106", "h107", "h108", "h109", "h110", "h111" };
		for (String id : ids)
			call("getCollect&cellPhone=13800000001&id=" + id);
		try {
			loggedIn("13800000001", "LC100001");
			MyCollectActivity mine = myCollection(main());
			ListView list = (ListView) mine.findViewById(R.id.listview_hotel);
			// 11 rows is ten hotels plus the load-more row, as on the main list.
			waitFor("my collection", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
			loadMoreAfterAFailure(list, "getMyCollect");
			waitFor("the second page", () -> list.getAdapter().getItem(10) != null);
			list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
			Intent detail = shadowOf(mine).getNextStartedActivity();
			// h101 was collected first and is the one on the second page, so the collection is
			// listed newest first.
			assertEquals("h101", detail.getStringExtra("id"));
			assertTrue(detail.getStringExtra("panoramicPath").endsWith("/panorama/h101.html"));
		} finally {
			for (String id : ids)
				call("getCancelCollect&cellPhone=13800000001&id=" + id);
		}
	}

	@Test
	public void panoramaOfARoomAndOfTheHotel() {
		PickDetailActivityTest d = open(main(), 1);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		// Room row 4 has its panorama button hidden, while room row 3's button opens that room's
		// panorama.
		assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.quanjing_big).getVisibility());
		list.getAdapter().getView(3, null, list).findViewById(R.id.quanjing_big).performClick();
		WebViewActivity room = next(d, WebViewActivity.class);
		assertTrue(shadowOf((WebView) room.findViewById(R.id.pic_webview)).getLastLoadedUrl().endsWith("/panorama/r101-1.html"));

		// Tapping row 0, the hotel picture, opens the panorama of the whole hotel, which has its
		// own phone button.
		list.getAdapter().getView(0, null, list).performClick();
		PickDetailPanoramaActivity hotel = next(d, PickDetailPanoramaActivity.class);
		assertTrue(shadowOf((WebView) hotel.findViewById(R.id.sale_webView)).getLastLoadedUrl().endsWith("/panorama/h101.html"));
		hotel.findViewById(R.id.phone_button).performClick();
		assertEquals("0571-80000101", shadowOf(hotel).getNextStartedActivity().getStringExtra("telNum"));
	}

	@Test
	public void mapShowsTheHotelAndMeAndZoomsWithinItsLimits() {
		// Clearing the fix first means the map opens with no location and shows the GPS progress
		// dialog.
		LocationClient.clearFix();
		PickDetailActivityTest d = open(main(), 1);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		list.getAdapter().getView(2, null, list).findViewById(R.id.introduce_bottom_address).performClick();
		LocationClient.setFix("杭州市", 30.27, 120.16); // the first fix comes after the map has opened
		BDMapActivity map = next(d, BDMapActivity.class);
		ProgressDialog gps = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("GPS定位中，请稍候...", shadowOf(gps).getMessage().toString());
		MapView view = (MapView) map.findViewById(R.id.mapview);
		MyLocationOverlay me = null;
		CustomOverlay places = null;
		// Every overlay is scanned; the last one of each type wins, and a missing type leaves its
		// variable null.
		for (Overlay o : view.getOverlays()) {
			if (o instanceof MyLocationOverlay)
				me = (MyLocationOverlay) o;
			if (o instanceof CustomOverlay)
				places = (CustomOverlay) o;
		}
		// Copied to an effectively final local so the lambda below can read it.
		MyLocationOverlay mine = me;
		// The overlay must report latitude 30.27, the fix set above, and the dialog must be gone.
		waitFor("my location and the GPS dialog gone", () -> mine.getData().latitude == 30.27 && !gps.isShowing());
		// The fix is static, so it is cleared right after use and does not reach later tests.
		LocationClient.clearFix();
		GeoPoint hotel = places.getItem(0).getPoint();
		// Points are in microdegrees: 30.263 degrees is 30263000 and 120.1502 degrees is
		// 120150200, with a tolerance of 1 for rounding in the conversion.
		assertEquals(30263000, hotel.getLatitudeE6(), 1);
		assertEquals(120150200, hotel.getLongitudeE6(), 1);

		View in = map.findViewById(R.id.vMapzoomAdd), out = map.findViewById(R.id.vMapzoomDes);
		// Five taps on zoom-in must end at level 19, where the add button shows its gray image.
		for (int i = 0; i < 5; i++)
			in.performClick();
		assertEquals(19, view.getZoomLevel());
		assertEquals(R.drawable.mapzoom_add_gray, shadowOf(in.getBackground()).getCreatedFromResId());
		// Seventeen taps from 19 would reach 2, so the expected 3 relies on the map stopping at 3,
		// with the minus button gray and the plus button back to its normal image.
		for (int i = 0; i < 17; i++)
			out.performClick();
		assertEquals(3, view.getZoomLevel());
		assertEquals(R.drawable.mapzoom_des_gray, shadowOf(out.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.mapzoom_add, shadowOf(in.getBackground()).getCreatedFromResId());
	}

	@Test
	public void callTheHotel() {
		PickDetailActivityTest d = open(main(), 1);
		ListView list = (ListView) d.findViewById(R.id.xListView);
		list.getAdapter().getView(2, null, list).findViewById(R.id.phone_button_detail).performClick();
		UPhoneActivity phone = next(d, UPhoneActivity.class);
		// The phone screen's OK handler runs with a task list whose top activity is the phone
		// screen itself.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = phone.getComponentName();
		shadowOf((ActivityManager) phone.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		phone.findViewById(R.id.btnOK).performClick();
		Intent call = shadowOf(phone).getNextStartedActivity();
		// OK must start an ACTION_CALL to the hotel's number and finish the phone screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-80000101", call.getDataString());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void shareHandsTheHotelToEachServiceAndCancelCloses() {
		PickDetailActivityTest d = open(main(), 1);
		// Each poll taps share and reads the started intent; the link is empty until the share
		// data has loaded, so the taps repeat until it is not.
		waitFor("the share data", () -> {
			d.findViewById(R.id.share_btn).performClick();
			return shadowOf(d).getNextStartedActivity().getStringExtra("linkUrl").length() > 0;
		});
		// One more tap after loading gives the intent that every sheet below is built from.
		d.findViewById(R.id.share_btn).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		String link = intent.getStringExtra("linkUrl");
		assertTrue(link.endsWith("/page/h101.html"));

		// Each service gets a fresh sheet from that intent, because share requires the sheet to
		// finish after the tap.
		share(sheet(intent), R.id.lin_wechat);
		SendMessageToWX.Req wx = WXAPIFactory.getLastCreated().getLastReq();
		assertEquals("湖畔小筑", wx.message.title);
		assertEquals(link, wx.message.mediaObject.webpageUrl);
		assertNotNull(wx.message.getThumbImage());
		// The WeChat button sends to a chat session, while the moments button sends to the
		// timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		share(sheet(intent), R.id.lin_wechatmoments);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastCreated().getLastReq().scene);

		share(sheet(intent), R.id.lin_sinaweibo);
		SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastCreated().getLastRequest();
		assertEquals("湖畔小筑", ((WebpageObject) wb.multiMessage.mediaObject).title);
		assertEquals(link, ((WebpageObject) wb.multiMessage.mediaObject).actionUrl);
		assertNotNull(wb.multiMessage.imageObject.getImage());

		// Qzone is tapped without share(), so the sheet's finishing is not checked, and its share
		// params appear later, hence the wait.
		sheet(intent).findViewById(R.id.lin_qzone).performClick();
		waitFor("the QQ zone share", () -> Tencent.getLastCreated().getLastShareParams() != null);
		assertEquals("湖畔小筑", Tencent.getLastCreated().getLastShareParams().getString("title"));
		assertEquals(link, Tencent.getLastCreated().getLastShareParams().getString("targetUrl"));
		// The image list must hold just the Bpic extra from the share intent.
		assertEquals(Arrays.asList(intent.getStringExtra("Bpic")), Tencent.getLastCreated().getLastShareParams().getStringArrayList("imageUrl"));

		OneKeyShareActivity cancelled = sheet(intent);
		// Cancel must finish the sheet without sharing.
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertTrue(cancelled.isFinishing());
	}

	/** MainActivity with its first page of hotels shown. */
	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		// 11 rows is the first page of ten hotels plus one extra row.
		waitFor("the hotel list", () -> hotels.getAdapter() != null && hotels.getAdapter().getCount() == 11);
		return main;
	}

	/** Taps a row of the hotel list and waits for the detail to load. */
	private static PickDetailActivityTest open(MainActivity main, int row) {
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		// The row index serves as both the position and the id of the click.
		hotels.performItemClick(hotels.getAdapter().getView(row, null, hotels), row, row);
		return loaded(next(main, PickDetailActivityTest.class));
	}

	/** The rooms and the picture, each of which shows the list anew. */
	private static PickDetailActivityTest loaded(PickDetailActivityTest d) {
		ListView list = (ListView) d.findViewById(R.id.xListView);
		// More than three rows means at least one room below the three header rows, and row 0, the
		// picture's ImageView, must already have a drawable.
		waitFor("the rooms and the picture", () -> d.bmp != null && list.getCount() > 3
				&& ((ImageView) list.getAdapter().getView(0, null, list)).getDrawable() != null);
		// This condition holds at once, so the call adds only what waitFor does before checking.
		waitFor("the last answer", () -> true);
		return d;
	}

	/** My collection, from the title bar of the personal centre. */
	private static MyCollectActivity myCollection(MainActivity main) {
		// Selects menu entry 4, then waits until the fragment in content_frame has a view before
		// tapping its right title-bar text.
		menu(main, 4);
		waitFor("the personal centre", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
		Fragment person = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		person.getView().findViewById(R.id.iar_right_tv).performClick();
		return next(main, MyCollectActivity.class);
	}

	private static OneKeyShareActivity sheet(Intent intent) {
		// Builds and sets up a new share sheet from the given intent on each call.
		return Robolectric.buildActivity(OneKeyShareActivity.class, intent).setup().get();
	}

	private static void share(Activity sheet, int target) {
		// Taps the target and requires the sheet to finish.
		sheet.findViewById(target).performClick();
		assertTrue(sheet.isFinishing());
	}
}
