/*
 * Robolectric tests that check how the app picks its current city: from the city list, from a
 * located position, and from the city table in the local database. Each test starts MainActivity
 * or OurCitysActivity, drives it with clicks, touches or a position given to
 * LocationClient.setFix. It then checks the menu's city label, the "PatrolerInfo" shared
 * preferences and the static BaseApplication.citymark. City-list results are handed back to
 * MainActivity by hand through receiveResult. The location dialog is answered through the latest
 * shadowed AlertDialog. until polls another thread's progress while leaving the main looper alone,
 * so queued location work stays queued until the test lets it run.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.eldafen.yicheng.bean.CityUpdateListBean;
import com.eldafen.yicheng.common.MyLetterListView;
import com.eldafen.yicheng.db.DbOperate;
import com.eldafen.yicheng.fragment.LeftAcivityFragment;
import com.eldafen.yicheng.ui.OurCitysActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7: choosing the city, locating it, and the city cache. */
public class CityTest extends AppTestBase {

	/**
	 * Titles the first row of the 上海 hotel list may show; assertHotelsOf passes if that row's
	 * title is any one of them.
	 */
	private static final List<String> SHANGHAI_HOTELS = Arrays.asList("外滩古典酒店", "静安音乐公寓");

	/**
	 * Runs both before and after every test, so a position set by one test never reaches
	 * activities built in the next.
	 */
	@Before
	@After
	public void noFix() {
		LocationClient.clearFix();
	}

	@Test
	public void pickedCityShowsItsHotelsAndStaysChosenAfterRestart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nothing stored in the preferences, the label starts at 杭州.
		assertEquals("杭州", label(main));
		OurCitysActivity citys = cityList(main);
		ListView list = (ListView) citys.findViewById(R.id.city_list);
		// The row under its letter group, so the click carries the same position the list itself
		// would report.
		int shanghai = row(list, "上海");
		list.performItemClick(list.getAdapter().getView(shanghai, null, list), shanghai, shanghai);
		assertTrue(citys.isFinishing());
		// Passes the list's own request intent, result code and result data into MainActivity's
		// result handling, as Robolectric does not route it between the two activities.
		shadowOf(main).receiveResult(citys.getIntent(), shadowOf(citys).getResultCode(), shadowOf(citys).getResultIntent());
		assertEquals("上海", label(main));
		assertEquals("9,75", BaseApplication.citymark);
		assertEquals("9,75", prefs().getString("CITYMA", ""));
		assertHotelsOf(main, SHANGHAI_HOTELS);

		// Clearing the static mark makes the restarted MainActivity rely on what the pick stored
		// in the preferences.
		BaseApplication.citymark = null;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("上海", label(again));
		assertHotelsOf(again, SHANGHAI_HOTELS);
	}

	@Test
	public void aResultWithNoDataLeavesTheCityUnchanged() {
		chosen("9,75", "上海");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OurCitysActivity citys = cityList(main);
		// The list finishes with no result set; the cancelled result with null data must leave the
		// seeded CITYCODE untouched.
		citys.finish();
		shadowOf(main).receiveResult(citys.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("上海", label(main));
		assertEquals("9,75", prefs().getString("CITYCODE", ""));
	}

	@Test
	public void aLetterJumpsToTheFirstCityOfItsGroup() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OurCitysActivity citys = cityList(main);
		ListView list = (ListView) citys.findViewById(R.id.city_list);
		MyLetterListView letters = (MyLetterListView) citys.findViewById(R.id.cityLetterListView);
		// The letter bar is taken as 26 equal bands from A to Z, and y is the middle of the S
		// band: with a height of 520, y = 520 × 18.5 / 26 = 370.
		float y = letters.getHeight() * ('S' - 'A' + 0.5f) / 26;
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is expected to move the list's selection to the first row of that
		// group.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(row(list, "上海"), list.getSelectedItemPosition());
	}

	@Test
	public void aLocatedCityBecomesCurrentOnTheFirstStartAndOkKeepsIt() {
		MainActivity main = startLocatedIn("上海市");
		waitFor("the located city", () -> "上海".equals(label(main)));
		assertEquals("9,75", BaseApplication.citymark);
		// The located city is written to CITYCODE and citymark before the dialog is answered;
		// CITYMA is only checked after OK.
		assertEquals("9,75", prefs().getString("CITYCODE", ""));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("9,75", prefs().getString("CITYMA", ""));
		assertHotelsOf(main, SHANGHAI_HOTELS);
	}

	@Test
	public void aLocatedCityOtherThanTheChosenOneIsOfferedAndCancelKeepsTheChoice() {
		chosen("9,75", "上海");
		MainActivity main = startLocatedIn("杭州市");
		waitFor("the located city", () -> "杭州".equals(label(main)));
		// 杭州 shows first with its own code; Cancel must then restore the label, code, mark and
		// name of the stored 上海 choice.
		assertEquals("17,245", prefs().getString("CITYCODE", ""));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("上海", label(main));
		assertEquals("9,75", prefs().getString("CITYCODE", ""));
		assertEquals("9,75", BaseApplication.citymark);
		assertEquals("上海", prefs().getString("CITYNAME", ""));
	}

	@Test
	public void aFixWithoutACityNameLeavesTheLocatedCityUnset() {
		// A null city name: the list's located-city text must stay at its placeholder, and no
		// LOCALNAME is written.
		LocationClient.setFix(null, 30, 120);
		OurCitysActivity citys = Robolectric.buildActivity(OurCitysActivity.class).setup().get();
		// Runs the location work queued on the main looper before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在定位…", ((TextView) citys.findViewById(R.id.local)).getText().toString());
		assertFalse(prefs().contains("LOCALNAME"));
		// The same must hold for an empty name seen by MainActivity, whose label keeps the 杭州
		// default.
		LocationClient.setFix("", 30, 120);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("杭州", label(main));
		assertFalse(prefs().contains("LOCALNAME"));
	}

	@Test
	public void theCityCacheKeepsRows() {
		DbOperate db = new DbOperate(RuntimeEnvironment.getApplication());
		db.insertCityRow(city("1", "杭州", "17,245"));
		db.insertCityRow(city("2", "上海", "9,75"));
		// Rows are looked up and deleted by their id, not by name or mark.
		assertTrue(db.getBoolenCityInfoExist("2"));
		List<CityUpdateListBean> rows = db.getData();
		assertEquals(2, rows.size());
		// Rows come back in the order they were inserted, so index 1 is the second one added.
		assertEquals("上海", rows.get(1).getCityName());
		assertEquals("9,75", rows.get(1).getCityMark());
		db.deleteRow("2");
		assertFalse(db.getBoolenCityInfoExist("2"));
		assertEquals(1, db.getData().size());
	}

	private static CityUpdateListBean city(String id, String name, String mark) {
		CityUpdateListBean bean = new CityUpdateListBean();
		bean.setId(id);
		bean.setCityName(name);
		bean.setCityMark(mark);
		return bean;
	}

	/** The stored choice LeftAcivityFragment writes when a city is picked from the list. */
	private static void chosen(String mark, String name) {
		// commit writes synchronously, so an activity built right after this reads the seeded
		// choice.
		prefs().edit().putString("CITYCODE", mark).putString("CITYMA", mark).putString("CITYNAME", name).putString("CITYNA", name)
				.commit();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the file name must match the one the app reads and
		// writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PatrolerInfo", 0);
	}

	private static String label(MainActivity main) {
		return ((TextView) main.findViewById(R.id.city_select)).getText().toString();
	}

	/** Taps the menu's city label and opens the city list it asks for, with its cities loaded. */
	private static OurCitysActivity cityList(MainActivity main) {
		main.findViewById(R.id.city_select).performClick();
		// next, from the base class, gives the OurCitysActivity the click started; waitFor then
		// holds until the list's adapter has rows.
		OurCitysActivity citys = next(main, OurCitysActivity.class);
		ListView list = (ListView) citys.findViewById(R.id.city_list);
		waitFor("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return citys;
	}

	/**
	 * Items are the list's HashMap rows; only a row with a non-null "letter" entry and a matching
	 * "areaName" counts. Throws AssertionError naming the city when no such row exists.
	 */
	@SuppressWarnings("unchecked")
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((HashMap<String, String>) list.getAdapter().getItem(i)).get("letter") != null
					&& name.equals(((HashMap<String, String>) list.getAdapter().getItem(i)).get("areaName")))
				return i;
		throw new AssertionError(name);
	}

	private static void assertHotelsOf(MainActivity main, List<String> names) {
		// The list is looked up inside the condition because the hotel view may not exist yet;
		// getView with a null convertView builds a fresh row each time.
		waitFor("the hotels of the city", () -> {
			ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
			return hotels != null && hotels.getAdapter() != null && hotels.getAdapter().getCount() > 0 && names.contains(
					((TextView) hotels.getAdapter().getView(0, null, hotels).findViewById(R.id.text_title)).getText().toString());
		});
	}

	/** Starts the app with the device's fix in the given city, reported once the side menu has its city list. */
	private static MainActivity startLocatedIn(String city) {
		// The position is set before create, so MainActivity's first location request gets it.
		LocationClient.setFix(city, 30, 120);
		// Only create and start run here; resume waits until the menu's city list has arrived.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		// CityListTask tells the menu's handler that its list has come; the fix is still queued on the main looper.
		until(() -> LeftAcivityFragment.handler.hasMessages(1));
		// Resuming now lets the queued location result run against a menu that already holds its
		// city list.
		return controller.resume().visible().get();
	}

	/** Answers the "定位到当前城市?" dialog with the given button. */
	private static void answer(int button) {
		// The check on the message makes sure the dialog clicked is the location prompt and not
		// some other dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("定位到当前城市?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Idling runs whatever the button click posted to the main looper before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for another thread, the main looper left alone. */
	private static void until(BooleanSupplier condition) {
		// The deadline is 10 seconds; the assertion fails with "timed out" once it passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Sleeping, not idling the looper, keeps queued main-thread messages waiting while
				// background work goes on.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrows an interrupt unchecked so the functional condition loop needs no throws
				// clause.
				throw new RuntimeException(e);
			}
		}
	}
}
