/*
 * Robolectric tests of the Find screen, reached through side-menu item 1. The screen has food and
 * hotel tabs, each opening a place page with a web view, a map link and an evaluation input. The
 * tests also cover the place's evaluation list with posting and pull-to-refresh, and direct
 * openings of a place page or an evaluation list by id. backend.failNext makes the next request to
 * a named method fail, which exercises the empty panels, the load-more retry and tab switches
 * while answers are pending. The static posted counter gives each evaluation a new text, so a
 * match always means the evaluation just sent.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.eldafen.yicheng.bean.EvaluateListBean;
import com.eldafen.yicheng.ui.BDMapActivity;
import com.eldafen.yicheng.ui.FindWebActivity;
import com.eldafen.yicheng.ui.ReplyListActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.search.ActivityFindList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Find (food and hotels of the city, each place's page) and its evaluations, from the side menu. */
public class FindTest extends AppTestBase {

	/**
	 * Grows with each post in the JVM; an evaluation that matches its text must be the one just
	 * sent.
	 */
	private static int posted;

	@Test
	public void findShowsFoodAndHotelsAndOpensTheirPages() {
		MainActivity main = findScreen();
		ListView list = (ListView) main.findViewById(R.id.disshow);
		// More than two rows means real places have arrived, not only an empty or load-more row.
		waitFor("the food rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("老街糕团铺", text(list.getAdapter().getView(1, null, list), R.id.text_title));

		ActivityFindList page = open(main, list, 1);
		assertEquals("美食详细", text(page, R.id.title));
		// The web view's last loaded URL identifies the place page opened for row 1.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/page/f202.html"));
		assertEquals("0", text(page, R.id.txt_reply));
		page.findViewById(R.id.img_address).performClick();
		Intent map = started(page, BDMapActivity.class);
		// Coordinates travel to the map as strings, so the assertions compare exact text.
		assertEquals("120.1715", map.getStringExtra("lon"));
		assertEquals("30.2450", map.getStringExtra("lat"));
		page.findViewById(R.id.to_reply_img).performClick();
		// With no logged-in user, the reply image opens the login screen instead of the input.
		started(page, PersonLoginActivity.class);

		main.findViewById(R.id.rb_slidingcontent_hotel).performClick();
		// The hotel tab reuses the same ListView, so the wait includes the first title to make
		// sure the hotel rows replaced the food rows.
		waitFor("the hotel rows", () -> list.getAdapter().getCount() > 2
				&& "湖畔小筑".equals(text(list.getAdapter().getView(0, null, list), R.id.text_title)));
		page = open(main, list, 1);
		assertEquals("酒店详细", text(page, R.id.title));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/page/h102.html"));
	}

	@Test
	public void evaluationsArePostedFromThePlaceAndTheListAndShowAfterRefresh() {
		loggedIn("13800000001", "LC100001");
		MainActivity main = findScreen();
		ListView rows = (ListView) main.findViewById(R.id.disshow);
		waitFor("the food rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		ActivityFindList page = open(main, rows, 0);

		page.findViewById(R.id.to_reply_img).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.commit_layout).getVisibility());
		// Closing must work even when getCurrentFocus is null.
		page.findViewById(R.id.close_reply).performClick(); // nothing focused
		assertEquals(View.GONE, page.findViewById(R.id.commit_layout).getVisibility());
		page.findViewById(R.id.to_reply_img).performClick();
		page.findViewById(R.id.commit_reply).performClick();
		// An empty submit shows a toast and sends nothing.
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		String first = post(page, "面 很地道&便宜");

		page.findViewById(R.id.btn_reply).performClick();
		ReplyListActivity replies = next(page, ReplyListActivity.class);
		ListView list = (ListView) replies.findViewById(R.id.list_player);
		// Evaluations are listed newest first, so the one just posted from the place must sit at
		// row 0.
		waitFor("the evaluations", () -> evaluations(list) > 1 && first.equals(content(list, 0)));
		int before = evaluations(list);

		replies.findViewById(R.id.to_reply_img).performClick();
		String second = post(replies, "汤也好喝");
		// Posting from the list leaves the rows as they were until the list is refreshed.
		assertEquals(before, evaluations(list));
		// Down, a 400-pixel drag and up at the top of the list make a pull-down refresh.
		pull(list, MotionEvent.ACTION_DOWN, 0);
		pull(list, MotionEvent.ACTION_MOVE, 400);
		pull(list, MotionEvent.ACTION_UP, 400);
		waitFor("the new evaluation", () -> second.equals(content(list, 0)));
		assertEquals(before + 1, evaluations(list));
		// After the refresh the newer post is row 0 and the earlier one has moved to row 1.
		assertEquals(first, content(list, 1));
	}

	@Test
	public void anEvaluationSentFromTheListClosesItsInputWithNoFieldFocused() {
		loggedIn("13800000001", "LC100001");
		// The list is opened straight from an intent carrying a place id and type "1", without the
		// place page.
		ReplyListActivity replies = Robolectric.buildActivity(ReplyListActivity.class,
				new Intent().putExtra("id", "f205").putExtra("type", "1")).setup().get();
		replies.findViewById(R.id.to_reply_img).performClick();
		((EditText) replies.findViewById(R.id.reply_text_content)).setText("味道不错");
		replies.findViewById(R.id.commit_reply).performClick();
		waitFor("the input to close", () -> replies.findViewById(R.id.commit_layout).getVisibility() == View.GONE);
		// Once sent, the input is hidden and its text cleared.
		assertEquals("", text(replies, R.id.reply_text_content));
	}

	@Test
	public void aFoodPageOpenedWithItsIdShowsThatPageAndBackCloses() {
		FindWebActivity page = Robolectric.buildActivity(FindWebActivity.class, new Intent().putExtra("id", "f202")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.sale_webView);
		waitFor("the page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/page/f202.html"));
		// Both down and up of BACK are sent, as a key press would deliver them.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void rowsLoadedByLoadMoreOpenTheirPageAndMap() {
		MainActivity main = findScreen();
		ListView list = (ListView) main.findViewById(R.id.disshow);
		// Exactly 11 rows: the first page, with position 10 as the load-more row until the next
		// page fills it.
		waitFor("the food rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		Intent food = openLoadedRow(main, list, "getFood");
		assertTrue(food.getStringExtra("url").endsWith("/page/f211.html"));
		assertEquals("120.1010", food.getStringExtra("lon"));
		assertEquals("30.2400", food.getStringExtra("lat"));
		// Each row's page intent carries url, lon, lat and evaluateCount extras.
		assertEquals("0", food.getStringExtra("evaluateCount"));

		main.findViewById(R.id.rb_slidingcontent_hotel).performClick();
		waitFor("the hotel rows", () -> list.getAdapter().getCount() == 11
				&& "湖畔小筑".equals(text(list.getAdapter().getView(0, null, list), R.id.text_title)));
		Intent hotel = openLoadedRow(main, list, "getWineshop");
		assertTrue(hotel.getStringExtra("url").endsWith("/page/h111.html"));
		assertEquals("120.1470", hotel.getStringExtra("lon"));
		assertEquals("30.2790", hotel.getStringExtra("lat"));
		// Other tests post evaluations, so the hotel count is only checked to be digits.
		assertTrue(hotel.getStringExtra("evaluateCount").matches("\\d+"));
	}

	/** A failed answer shows its tab's empty panel; an answer that comes after the tab changed waits for its tab, once. */
	@Test
	public void eachAnswerShowsUnderItsOwnTabOnce() {
		// Both first requests fail, so each tab must first show its own empty panel.
		backend.failNext("getFood");
		backend.failNext("getWineshop");
		MainActivity main = findScreen();
		ListView list = (ListView) main.findViewById(R.id.disshow);
		View food = main.findViewById(R.id.rb_slidingcontent_cate), hotels = main.findViewById(R.id.rb_slidingcontent_hotel);
		View nofood = main.findViewById(R.id.nofood), nohotel = main.findViewById(R.id.nohotel);
		waitFor("the empty food panel", () -> nofood.getVisibility() == View.VISIBLE);
		hotels.performClick();
		// Showing the hotel panel must also hide the food panel.
		waitFor("the empty hotel panel", () -> nohotel.getVisibility() == View.VISIBLE && nofood.getVisibility() == View.GONE);
		food.performClick();
		waitFor("the food rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals(View.GONE, nohotel.getVisibility());

		// two hotel requests go out while the food tab comes back between them, and stays chosen
		hotels.performClick();
		food.performClick();
		hotels.performClick();
		food.performClick();
		// Gives the two hotel answers 1.5 seconds to arrive while the food tab stays chosen; they
		// must not replace the food rows.
		long settled = System.currentTimeMillis() + 1500;
		waitFor("the hotel answers", () -> System.currentTimeMillis() > settled);
		assertEquals("老街糕团铺", text(list.getAdapter().getView(1, null, list), R.id.text_title));
		hotels.performClick();
		// Back on the hotel tab, the held hotel answer shows at once, and it shows once: 11 rows,
		// not the two answers appended together.
		assertEquals("湖畔小筑", text(list.getAdapter().getView(0, null, list), R.id.text_title));
		assertEquals(11, list.getAdapter().getCount());
	}

	/** The app with Find chosen in the side menu. */
	private static MainActivity findScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, 1);
		// The side menu swaps in the Find content later, so the list is awaited before it is
		// returned.
		waitFor("the find screen", () -> main.findViewById(R.id.disshow) != null);
		return main;
	}

	private static ActivityFindList open(Activity main, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(main, ActivityFindList.class);
	}

	/** Presses "load more" under the first page (its first request failing) and clicks the first row it brings. */
	private static Intent openLoadedRow(Activity main, ListView list, String method) {
		// loadMoreAfterAFailure, from the base class, is given the method name whose first
		// load-more request fails.
		loadMoreAfterAFailure(list, method);
		// Position 10 only has a text_title once the second page has replaced the load-more row.
		waitFor("the second page", () -> list.getAdapter().getView(10, null, list).findViewById(R.id.text_title) != null);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		Intent it = started(main, ActivityFindList.class);
		// started takes the first started activity; nothing else may be queued, so the click
		// launched exactly one page.
		assertNull(shadowOf(main).getNextStartedActivity());
		return it;
	}

	/** Types an evaluation in the open input of a place or of its list and sends it. */
	private static String post(Activity screen, String words) {
		String content = words + (++posted);
		EditText input = (EditText) screen.findViewById(R.id.reply_text_content);
		// Focus is set both on the view and in the shadow's current focus, so code reading
		// getCurrentFocus sees the input.
		input.requestFocus();
		shadowOf(screen).setCurrentFocus(input);
		input.setText(content);
		screen.findViewById(R.id.commit_reply).performClick();
		// The hidden input is the sign that the send finished.
		waitFor("the evaluation to be sent", () -> screen.findViewById(R.id.commit_layout).getVisibility() == View.GONE);
		return content;
	}

	private static int evaluations(ListView list) {
		// The list carries a pull-to-refresh header, so evaluations are counted in the wrapped
		// adapter; a list with no adapter counts as 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String content(ListView list, int row) {
		// Returns null for a row not yet loaded, so a wait condition can compare without an index
		// error.
		return evaluations(list) <= row ? null
				: ((EvaluateListBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row)).getContent();
	}

	private static void pull(ListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(event);
		// Each event is recycled once dispatched, since obtain takes it from a shared pool.
		event.recycle();
	}
}
