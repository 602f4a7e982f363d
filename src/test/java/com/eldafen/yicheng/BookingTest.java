/*
 * Drives booking flows end to end under Robolectric against the local backend. Each test registers
 * a fresh user through call, stores the login, then clicks through MainActivity, the hotel detail,
 * BookingActivity, the service pickers, CalendarActivity and My bookings, checking what is shown
 * against the backend's own answers. Activities do not start one another here, so next builds each
 * requested activity and returnTo hands results back, while waitFor lets the app's background
 * requests finish. The helpers send synthetic touches for sliding and pulling, and
 * backend.failNext makes one named request fail so that recovery can be checked.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.eldafen.yicheng.bean.HotelSearchRequestBean;
import com.eldafen.yicheng.ui.CalendarActivity;
import com.eldafen.yicheng.ui.ListviewStyle;
import com.eldafen.yicheng.ui.PickDetailActivityTest;
import com.eldafen.yicheng.ui.booking.BookingActivity;
import com.eldafen.yicheng.ui.booking.MyBookingDetailActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.service.CommodityActivity;
import com.eldafen.yicheng.ui.service.PersonalityServiceActivity;
import com.eldafen.yicheng.view.MyCalendar;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestBase {

	/**
	 * Books the second of a hotel's two rooms for two nights with a service ticked in a scrolled list; OK shows My
	 * bookings with the order.
	 */
	@Test
	public void bookARoomFromTheHotelDetailThenSeeTheOrder() throws Exception {
		// A fresh random user keeps orders from other tests out of the counts checked below.
		String[] user = newUser();
		loggedIn(user[0], user[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		// The hotel list loads on another thread, so the test waits for rows before tapping the
		// first hotel.
		waitFor("the hotels", () -> hotels.getAdapter() != null && hotels.getAdapter().getCount() > 0);
		hotels.performItemClick(hotels.getAdapter().getView(0, null, hotels), 0, 0);
		PickDetailActivityTest detail = next(main, PickDetailActivityTest.class);
		ListView rooms = (ListView) detail.findViewById(R.id.xListView);
		waitFor("the rooms", () -> rooms.getAdapter() != null);
		detail.findViewById(R.id.book_btn).performClick();
		BookingActivity booking = next(detail, BookingActivity.class);

		booking.findViewById(R.id.booking_room_select).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The room dialog lists the hotel's two rooms; picking the second checks that the choice,
		// not a default, reaches the button and later the order.
		assertEquals(2, choice.getListView().getAdapter().getCount());
		String room = choice.getListView().getAdapter().getItem(1).toString();
		shadowOf(choice).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(room, text(booking, R.id.booking_room_select));
		// pickNights sums the calendar's nightly prices for two nights, and the sum field must
		// show that double with 元 appended, e.g. 576.0元.
		double total = pickNights(booking, 2);
		assertEquals(total + "元", text(booking, R.id.sum));

		booking.findViewById(R.id.choosebutton).performClick();
		PersonalityServiceActivity services = next(booking, PersonalityServiceActivity.class);
		ListView kinds = (ListView) services.findViewById(R.id.Commoditylist);
		waitFor("the services", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
		kinds.getAdapter().getView(0, null, kinds).performClick();
		CommodityActivity goods = next(services, CommodityActivity.class);
		assertEquals("鲜花", text(goods, R.id.txt_title));
		ListView list = (ListView) goods.findViewById(R.id.Commoditylist);
		View first = list.getAdapter().getView(0, null, list);
		// Measuring the first row gives one row's height; sizing the list to exactly that height
		// with the selection on row 1 leaves only the second goods on screen.
		first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.setSelection(1); // a list one row high, scrolled to its second row
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(first.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, first.getMeasuredHeight());
		assertEquals(1, list.getFirstVisiblePosition());
		// Clicking child 0 as position 1 checks that the pick follows the list position, not the
		// child index.
		list.performItemClick(list.getChildAt(0), 1, 1);
		goods.findViewById(R.id.title_btn_right).performClick();
		returnTo(services, goods);
		services.findViewById(R.id.title_btn_right).performClick();
		returnTo(booking, services);
		// The picked name comes back with a trailing comma, as the booking screen shows it.
		assertEquals("百合花篮,", text(booking, R.id.personalservice));

		((EditText) booking.findViewById(R.id.booking_name)).setText("王小明");
		booking.findViewById(R.id.booking_identifycode_btn).performClick();
		// lastCode reads the code the backend issued to this phone, so the test can type it in.
		waitFor("the code", () -> backend.lastCode(user[0]) != null);
		((EditText) booking.findViewById(R.id.booking_verifycode)).setText(backend.lastCode(user[0]));
		booking.findViewById(R.id.booking_confirmBtn).performClick();
		// The order dialog is the first dialog to appear after the room choice.
		waitFor("the order dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != choice);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(booking.isFinishing());

		ListView orders = (ListView) main.findViewById(R.id.disshow);
		// Three adapter rows are the header, this one order and the footer, so the order sits at
		// position 1.
		waitFor("My bookings with the order", () -> orders != null && orders.getAdapter() != null && orders.getAdapter().getCount() == 3);
		assertEquals(room, text(orders.getAdapter().getView(1, null, orders), R.id.roomname));
		JSONObject order = orders(user[1], 1).getJSONObject(0);
		assertEquals("2", order.getString("lengthStay"));
		assertEquals("王小明", order.getString("name"));
		// The stored total is the nights' prices plus 128 for the service picked.
		assertEquals(total + 128, Double.parseDouble(order.getString("totalPrice")), 0.001);
	}

	/**
	 * A search result's reserve button books that row's room; an empty name and a wrong code are refused, and a service
	 * unticked after the refusal is not booked.
	 */
	@Test
	public void reserveOnASearchResultBooksItsRoomAndMistakesAreRefused() throws Exception {
		String[] user = newUser();
		loggedIn(user[0], user[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu row 2 opens the search page.
		menu(main, 2);
		main.findViewById(R.id.search_btn).performClick();
		ListviewStyle results = next(main, ListviewStyle.class);
		ListView list = (ListView) results.findViewById(R.id.listview_style);
		waitFor("two results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(0, null, list);
		// Drawing row 1 as well checks that row 0's button still books row 0's room.
		list.getAdapter().getView(1, null, list); // the list draws the rows below too
		String room = ((HotelSearchRequestBean) list.getAdapter().getItem(0)).getId();
		assertNotEquals(room, ((HotelSearchRequestBean) list.getAdapter().getItem(1)).getId());
		row.findViewById(R.id.reserve_btn).performClick();
		BookingActivity booking = next(results, BookingActivity.class);
		// The booking intent carries the room id as the first entry of the ids array.
		assertEquals(room, booking.getIntent().getStringArrayExtra("ids")[0]);
		assertEquals(text(row, R.id.style_roomname), text(booking, R.id.booking_room_select));

		((EditText) booking.findViewById(R.id.booking_name)).setText("");
		booking.findViewById(R.id.booking_confirmBtn).performClick();
		// An empty name is refused with a toast before any request.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) booking.findViewById(R.id.booking_name)).setText("李四");
		double total = pickNights(booking, 1);
		// With getGoodsInfo failing, the service screen shows the network toast and hands back no
		// choice, leaving the booking's field at 可选.
		backend.failNext("getGoodsInfo"); // the service list fails to load, then 完成 hands back none
		booking.findViewById(R.id.choosebutton).performClick();
		PersonalityServiceActivity none = next(booking, PersonalityServiceActivity.class);
		waitFor("the failure", () -> ShadowToast.showedToast("网络异常..."));
		none.findViewById(R.id.title_btn_right).performClick();
		returnTo(booking, none);
		assertEquals("可选", text(booking, R.id.personalservice));
		tapFirstGoods(booking);
		assertEquals("玫瑰花束,", text(booking, R.id.personalservice));
		booking.findViewById(R.id.booking_identifycode_btn).performClick();
		waitFor("the code", () -> backend.lastCode(user[0]) != null);
		((EditText) booking.findViewById(R.id.booking_verifycode)).setText(backend.lastCode(user[0]) + "0");
		booking.findViewById(R.id.booking_confirmBtn).performClick();
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, orders(user[1], 1).length());

		// Tapping the same first goods again unticks it, so the free price shows and only the room
		// is charged.
		tapFirstGoods(booking);
		assertEquals("服务价格:免费", text(booking, R.id.serviceprice));
		((EditText) booking.findViewById(R.id.booking_verifycode)).setText(backend.lastCode(user[0]));
		booking.findViewById(R.id.booking_confirmBtn).performClick();
		// The total equals the single night's price, so the unticked service was not booked.
		waitFor("the order", () -> orders(user[1], 1).length() == 1);
		assertEquals(total, Double.parseDouble(orders(user[1], 1).getJSONObject(0).getString("totalPrice")), 0.001);
	}

	/** A kind of service opens with the count of free goods picked in all kinds, however often the rows were drawn. */
	@Test
	public void aKindOfServiceOpensWithTheFreeGoodsPickedSoFar() {
		// Built with no booking intent, the service list starts with no goods picked.
		PersonalityServiceActivity services = Robolectric.buildActivity(PersonalityServiceActivity.class).setup().get();
		ListView kinds = (ListView) services.findViewById(R.id.Commoditylist);
		waitFor("the services", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 3);
		kinds.getAdapter().getView(2, null, kinds).performClick();
		CommodityActivity goods = next(services, CommodityActivity.class);
		ListView list = (ListView) goods.findViewById(R.id.Commoditylist);
		// Position 1 of the third kind is a free item; picking it makes the free count one.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 欢迎茶点, free
		goods.findViewById(R.id.title_btn_right).performClick();
		returnTo(services, goods);
		// Drawing each kind's row twice checks that rendering alone does not add to the free
		// count.
		for (int i = 0; i < 6; i++)
			kinds.getAdapter().getView(i % 3, null, kinds);
		kinds.getAdapter().getView(0, null, kinds).performClick();
		// Another kind opens with count 1, the free goods picked so far in other kinds.
		assertEquals(1, started(services, CommodityActivity.class).getIntExtra("count", -1));
	}

	/** Asks to log in; then lists twelve orders ten a page, refreshes, loads more, deletes a page-2 row and opens the next. */
	@Test
	public void myBookingsListsRefreshesLoadsMoreDeletesAndOpensTheTappedOrder() throws Exception {
		String[] user = newUser();
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// Twelve orders are made straight at the backend, each needing a fresh code; pages list
		// newest first, so page 1 runs from 客人12 to 客人3 and page 2 holds 客人2 and 客人1.
		for (int i = 1; i <= 12; i++) {
			call("getVerificationCode&cellPhone=" + user[0]);
			call("getRoomReservation&cellPhone=" + user[0] + "&targetDate=" + today + "&name=" + URLEncoder.encode("客人" + i, "UTF-8")
					+ "&lengthStay=1&verificationCode=" + backend.lastCode(user[0]) + "&houseType=r101-1&reservateLeCode=" + user[1]
					+ "&goodsIds=null");
		}
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		menu(main, 3);
		// Without a stored login, menu row 3 asks for the login screen; storing the login and
		// resuming then loads the orders.
		assertEquals(PersonLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		loggedIn(user[0], user[1]);
		app.pause().resume();

		// counts below take in the list's header, footer, and the adapter's own row after a full page
		ListView list = (ListView) main.findViewById(R.id.disshow);
		// 13 rows are the header, ten orders, the adapter's load-more row and the footer.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
		View top = list.getAdapter().getView(1, null, list);
		assertEquals("湖畔小筑", text(top, R.id.style_hotelname));
		assertEquals("湖景大床房", text(top, R.id.roomname));
		assertEquals("待确认", text(top, R.id.booking_style));
		assertEquals("酒店将在10分钟内处理该订单", text(top, R.id.check_time));
		View more = main.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		// 14 rows are the header, all twelve orders and the footer, the load-more row having gone.
		waitFor("the second page", () -> list.getAdapter().getCount() == 14);
		// A pull reloads only page 1, which brings the count back to 13.
		pullDown(list);
		waitFor("the refreshed first page", () -> list.getAdapter().getCount() == 13);
		more.performClick();
		waitFor("the second page again", () -> list.getAdapter().getCount() == 14);

		// Position 11 is the first order of page 2, after the header and ten orders.
		assertEquals("待确认", text(list.getAdapter().getView(11, null, list), R.id.booking_style));
		backend.failNext("getDeleteOrders");
		slideDelete(list, 11); // refused by the server: the row stays
		assertEquals(14, list.getAdapter().getCount());
		slideDelete(list, 11); // 客人2, the first row of page 2
		// After the delete, backend page 2 holds only 客人1 and the list has one row fewer.
		waitFor("客人2 deleted", () -> orders(user[1], 2).length() == 1 && list.getAdapter().getCount() == 13);
		assertEquals("客人1", orders(user[1], 2).getJSONObject(0).getString("name"));
		// Row 11 is now 客人1, whose detail opens next.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		MyBookingDetailActivity detail = next(main, MyBookingDetailActivity.class);
		ListView info = (ListView) detail.findViewById(R.id.bookingList);
		waitFor("the order's detail", () -> info.getAdapter() != null && info.getAdapter().getCount() > 1);
		View shown = info.getAdapter().getView(1, null, info);
		assertEquals("预订人：客人1  " + user[0], text(shown, R.id.booking_person));
		JSONObject order = orders(user[1], 2).getJSONObject(0);
		// The price line is built from the order's price and totalPrice as the backend stores
		// them.
		assertEquals("房价：" + order.getString("price") + "元/晚  订单金额：" + order.getString("totalPrice") + "元",
				text(shown, R.id.booking_price));
		assertTrue(text(shown, R.id.booking_date).endsWith("共1晚"));
		backend.failNext("getOrdersInfo"); // a refresh that fails says so and keeps the order shown
		pullDown(info);
		waitFor("the failure", () -> ShadowToast.showedToast("网络异常...."));
		// The header plus the one detail row remain, so the failed refresh kept the loaded order.
		assertEquals(2, info.getAdapter().getCount());
	}

	/** A pull after a failed first load asks again: this user has no orders yet. */
	@Test
	public void aPullAfterAFailedFirstLoadAsksAgain() throws Exception {
		String[] user = newUser();
		loggedIn(user[0], user[1]);
		// The first getMyOrders fails, so only the request sent by the pull can show the empty
		// state.
		backend.failNext("getMyOrders");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, 3);
		pullDown((ListView) main.findViewById(R.id.disshow));
		// nobooking shows once a request returns no orders for this user.
		waitFor("the empty list", () -> main.findViewById(R.id.nobooking).getVisibility() == View.VISIBLE);
	}

	// ---- helpers ----

	/** Ticks or unticks the first goods of the first kind of service, from the booking's service button and back. */
	private static void tapFirstGoods(BookingActivity booking) {
		booking.findViewById(R.id.choosebutton).performClick();
		// a device hands the services chosen so far over as a parcelled copy
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a parcel and reading it back gives the service screen its own copy
		// of the extras.
		shadowOf(booking).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PersonalityServiceActivity services = Robolectric
				.buildActivity(PersonalityServiceActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		ListView kinds = (ListView) services.findViewById(R.id.Commoditylist);
		waitFor("the services", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
		kinds.getAdapter().getView(0, null, kinds).performClick();
		CommodityActivity goods = next(services, CommodityActivity.class);
		ListView list = (ListView) goods.findViewById(R.id.Commoditylist);
		// Position 0 is the first goods; tapping it toggles its tick.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		goods.findViewById(R.id.title_btn_right).performClick();
		returnTo(services, goods);
		services.findViewById(R.id.title_btn_right).performClick();
		returnTo(booking, services);
	}

	/** Picks today and the day the given nights later on CalendarActivity; returns the total of the nightly prices it shows. */
	private static double pickNights(BookingActivity booking, int nights) {
		booking.findViewById(R.id.dateBtn).performClick();
		CalendarActivity calendar = next(booking, CalendarActivity.class);
		LocalDate today = LocalDate.now();
		// Waits for the calendar's price poll to paint today's cell.
		waitFor("the prices", () -> text(day(calendar, today), R.id.tv_money).length() > 0);
		double total = 0;
		for (int i = 0; i < nights; i++)
			total += Double.parseDouble(text(day(calendar, today.plusDays(i)), R.id.tv_money).substring(1));
		// Tapping the check-in day and then the check-out day completes the choice, after which
		// CalendarActivity finishes with its result.
		day(calendar, today).performClick();
		day(calendar, today.plusDays(nights)).performClick();
		returnTo(booking, calendar);
		return total;
	}

	/** The cell of a day on CalendarActivity: its month is the first or the second calendar. */
	private static View day(CalendarActivity calendar, LocalDate date) {
		ViewGroup months = (ViewGroup) calendar.findViewById(R.id.ll);
		// Child 0 is this month's calendar and child 1 the next, so any date outside this month is
		// looked up in child 1.
		MyCalendar month = (MyCalendar) months.getChildAt(date.getMonthValue() == LocalDate.now().getMonthValue() ? 0 : 1);
		// A month's first two children are the title and the week-day row, so week rows start at
		// 2.
		for (int r = 2; r < month.getChildCount(); r++) {
			ViewGroup week = (ViewGroup) month.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++)
				if (text(week.getChildAt(c), R.id.tv_calendar_day).equals(String.valueOf(date.getDayOfMonth())))
					return week.getChildAt(c);
		}
		throw new AssertionError("no cell for " + date);
	}

	/** Hands a finished activity's result back to the one that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's own intent as the request along with its result code and data, then
		// runs the main looper so the parent's result handling completes.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a press, ten even moves 10 ms apart and a lift at the end point through
	 * dispatchTouchEvent, so the list's own touch handling sees them; e.g. dy 400 moves 40 px per
	 * step.
	 */
	private static void drag(ListView list, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Slides the row at the list position open and taps its delete area. */
	private static void slideDelete(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Starts 10 px from the right edge at the row's middle and drags half the list width left
		// with no vertical move, which SlideView takes as a slide.
		drag(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2f, -list.getWidth() / 2f, 0);
		// The holder is the delete area that the slide revealed.
		row.findViewById(R.id.holder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pullDown(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A 400 px drag opens the header 200 px, past the 60 dp threshold at densities below about
		// 3.3, so the lift starts a refresh.
		drag(list, list.getWidth() / 2f, 10, 0, 400);
	}

	/** Registers a new user at the backend: { phone, leCode }. */
	private static String[] newUser() throws Exception {
		// An eight-digit random tail after 139 gives an 11-digit phone; %08d keeps leading zeros.
		String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
		call("getVerificationCode&cellPhone=" + phone);
		call("getRegister&cellPhone=" + phone + "&password=123456&verificationCode=" + backend.lastCode(phone));
		// The leCode from the login answer is what order calls use to find this user's orders.
		return new String[] { phone, call("getLogin&cellPhone=" + phone + "&password=123456").getString("leCode") };
	}

	/** A page of the user's orders as the backend lists them, newest first. */
	private static JSONArray orders(String leCode, int page) {
		// The leCode goes in the cellPhone parameter, and optJSONArray gives null when ordersList
		// is absent.
		return call("getMyOrders&cellPhone=" + leCode + "&pageNum=" + page).optJSONArray("ordersList");
	}
}
