/*
 * Covers the two search routes. Name search goes from SeachButtonActivity into
 * SeachListviewActivity and on to a hotel's detail. Filter search goes from the side menu's search
 * screen into ListviewStyle, whose rows open DialogActivity with a choice of pictures or panorama.
 * Each route is checked against the backend's data, including a forced failure, load-more paging
 * and the extras handed to the next screen. searchScreen, choose, byName and text are shared steps
 * that tests call in sequence.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldafen.yicheng.ui.DialogActivity;
import com.eldafen.yicheng.ui.ImageShow;
import com.eldafen.yicheng.ui.ListviewStyle;
import com.eldafen.yicheng.ui.PickDetailActivityTest;
import com.eldafen.yicheng.ui.PostBarImageShow;
import com.eldafen.yicheng.ui.search.SeachButtonActivity;
import com.eldafen.yicheng.ui.search.SeachListviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search hotels by name (the title bar's search icon) and room types by filters (the side menu's search). */
public class SearchTest extends AppTestBase {

	@Test
	public void searchByNameListsTheMatchingHotelsAndOpensOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iar_right_img).performClick();
		SeachButtonActivity search = next(main, SeachButtonActivity.class);
		search.findViewById(R.id.tv_search_right).performClick();
		// An empty query only shows the toast; no result screen is started.
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// The first search is made to fail. The second call to byName opens a fresh result screen,
		// and that is where the hotels appear.
		backend.failNext("getHotelSearch");
		byName(search, "酒店");
		waitFor("the failure", () -> ShadowToast.showedToast("网络异常..."));

		ListView list = byName(search, "酒店");
		waitFor("the found hotels", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("民国旧巷酒店", text(list, 0, R.id.text_title));
		assertEquals("钱江时尚酒店", text(list, 1, R.id.text_title));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The detail intent carries the hotel id and a panorama page named after that id.
		Intent detail = started((Activity) list.getContext(), PickDetailActivityTest.class);
		assertEquals("h106", detail.getStringExtra("id"));
		assertTrue(detail.getStringExtra("panoramicPath").endsWith("/panorama/h106.html"));
	}

	@Test
	public void hotelsLoadedByLoadMoreOpenWithTheirPlaceAndPanorama() {
		// the city chosen before: 苏州, where eleven hotels have 园 in their name
		RuntimeEnvironment.getApplication().getSharedPreferences("PatrolerInfo", 0).edit().putString("CITYCODE", "10,92")
				.putString("CITYNAME", "苏州").commit();
		// The city stored just above is already in preferences when the activity is built.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iar_right_img).performClick();
		ListView list = byName(next(main, SeachButtonActivity.class), "园");
		// The first page fills 11 rows; row index 10, the eleventh, stays empty until the second
		// page arrives.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		loadMoreAfterAFailure(list, "getHotelSearch");
		waitFor("the second page", () -> list.getAdapter().getItem(10) != null);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		Intent detail = started((Activity) list.getContext(), PickDetailActivityTest.class);
		assertEquals("h141", detail.getStringExtra("id"));
		assertEquals("120.6400", detail.getStringExtra("lon"));
		assertEquals("31.3100", detail.getStringExtra("lat"));
		assertTrue(detail.getStringExtra("panoramicPath").endsWith("/panorama/h141.html"));
	}

	@Test
	public void searchByFiltersShowsRoomsWithPicturesAndPanorama() {
		MainActivity main = searchScreen();
		// Item 4 of the hotel-style dialog gives the "江南" label and price item 3 gives "300-500",
		// as the next two checks confirm.
		choose(main, R.id.hotel_style, 4);
		choose(main, R.id.style, 1);
		choose(main, R.id.price, 3);
		choose(main, R.id.area, 1);
		assertEquals("江南", ((TextView) main.findViewById(R.id.hotel_style_text)).getText().toString());
		assertEquals("300-500", ((TextView) main.findViewById(R.id.search_pricetext)).getText().toString());
		main.findViewById(R.id.search_btn).performClick();
		ListviewStyle rooms = next(main, ListviewStyle.class);
		ListView list = (ListView) rooms.findViewById(R.id.listview_style);
		waitFor("the rooms", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("湖畔小筑", text(list, 0, R.id.style_hotelname));
		assertEquals("西溪江南院", text(list, 1, R.id.style_hotelname));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		DialogActivity dialog = next(rooms, DialogActivity.class);
		dialog.findViewById(R.id.positiveButton).performClick();
		ImageShow images = next(dialog, ImageShow.class);
		waitFor("the pictures", () -> shadowOf(images).peekNextStartedActivity() != null);
		String[] pictures = started(images, PostBarImageShow.class).getStringArrayExtra("imageList");
		assertEquals(2, pictures.length);
		assertTrue(pictures[1].endsWith("/img/1400000000004.jpg"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		dialog = next(rooms, DialogActivity.class);
		dialog.findViewById(R.id.negativeButton).performClick();
		Intent panorama = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, panorama.getAction());
		assertTrue(panorama.getDataString().endsWith("/panorama/h108.html"));
	}

	@Test
	public void roomsLoadedByLoadMoreOpenTheirPanoramaAndTheLabelShowsTheStyleSent() {
		MainActivity main = searchScreen();
		// With no style chosen, the label shows the default text and the extra sent to the rooms
		// screen is "0".
		assertEquals("不限", ((TextView) main.findViewById(R.id.hotel_style_text)).getText().toString());
		choose(main, R.id.area, 0);
		main.findViewById(R.id.search_btn).performClick();
		ListviewStyle rooms = next(main, ListviewStyle.class);
		assertEquals("0", rooms.getIntent().getStringExtra("Shotelstyle"));
		ListView list = (ListView) rooms.findViewById(R.id.listview_style);
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		// Ten room rows plus an empty eleventh row at index 10 until more are loaded.
		assertNull(list.getAdapter().getItem(10));
		loadMoreAfterAFailure(list, "getWineshopSearch");
		// Loading the second page after the forced failure raises the count from 11 to 12.
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		DialogActivity dialog = next(rooms, DialogActivity.class);
		dialog.findViewById(R.id.negativeButton).performClick();
		Intent panorama = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, panorama.getAction());
		assertTrue(panorama.getDataString().endsWith("/panorama/h121.html"));
	}

	@Test
	public void aFailedRoomSearchSaysSo() {
		backend.failNext("getWineshopSearch");
		// Built directly with no extras, so only the forced failure's toast is checked.
		Robolectric.buildActivity(ListviewStyle.class).setup();
		waitFor("the failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The app with Search chosen in the side menu, its district list loaded. */
	private static MainActivity searchScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, 2);
		// The area row may not exist until the search fragment is in place, hence the null check.
		// The first district's name marks the list as loaded.
		waitFor("the districts", () -> main.findViewById(R.id.search_areatext) != null
				&& "西湖区".equals(((TextView) main.findViewById(R.id.search_areatext)).getText().toString()));
		return main;
	}

	/** Opens a filter row's dialog and picks the item. */
	private static void choose(Activity main, int row, int item) {
		main.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Waiting for the dialog to close keeps the next choose from clicking the old dialog.
		waitFor("the choice", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static ListView byName(SeachButtonActivity search, String name) {
		((EditText) search.findViewById(R.id.reach_edit)).setText(name);
		search.findViewById(R.id.tv_search_right).performClick();
		// The search starts SeachListviewActivity; next builds it so its list can be returned.
		return (ListView) next(search, SeachListviewActivity.class).findViewById(R.id.listview_hotel);
	}

	private static String text(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter each call, so it reads the data rather than
		// whatever row is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
