/*
 * Robolectric tests of a hotel's forum and of member pages, each reached by the app's own clicks
 * from the hotel list. They cover praises, the picture viewer, post pages, pull-down refresh and
 * pull-up paging with a failed page, and sorting by time. They also cover writing and deleting
 * posts, replies and replies to replies, deleting one's own reply, reporting, My Replies, and a
 * member's paged posts. Results are checked on screen and again through call, which queries the
 * backend and returns JSON. Rows are read through the header-wrapped adapter, so list positions
 * are one more than indexes into beans.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldafen.yicheng.bean.HotelListBean;
import com.eldafen.yicheng.bean.PersonalDataListBean;
import com.eldafen.yicheng.bean.PostBarDetailBean;
import com.eldafen.yicheng.bean.PostBarListBean;
import com.eldafen.yicheng.ui.MyReplyActivity;
import com.eldafen.yicheng.ui.PickDetailActivityTest;
import com.eldafen.yicheng.ui.PostBarActivity;
import com.eldafen.yicheng.ui.PostBarDetailActivity;
import com.eldafen.yicheng.ui.PostBarImageShow;
import com.eldafen.yicheng.ui.PostBarSendActivity;
import com.eldafen.yicheng.ui.person.PersonLoginActivity;
import com.eldafen.yicheng.ui.person.PersonalDataActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ForumTest extends AppTestBase {

	/**
	 * Two users' phone numbers, and the text of the post the backend knows as t301.
	 */
	private static final String USER1 = "13800000001", USER2 = "13800000002", T301 = "早上推窗就是西湖，早餐也不错。";

	@Test
	public void forumShowsPostsTakesAPraiseOpensPicturesAndAPostAndRefreshes() {
		loggedIn(USER2, "LC100002");
		PostBarActivity forum = forum("h101");
		ListView list = posts(forum);
		// at is a list position; the matching bean index is at - 1 because of the pull header.
		int at = find(list, T301);
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("湖边的猫", text(row, R.id.member_item_name));
		assertFalse(text(row, R.id.member_item_time).isEmpty());
		assertEquals("共2张", text(row, R.id.tiezi_image_number));
		// Hotel name, distance and reply count are joined so one assertion checks all three.
		assertEquals("湖畔小筑 0m 0", text(row, R.id.tiezi_hotelname) + " " + text(row, R.id.tiezi_distance) + " " + text(row, R.id.tiezi_huifu));
		String praised = String.valueOf(Integer.parseInt(text(row, R.id.tiezi_zan)) + 1);
		row.findViewById(R.id.phone_button_zan).performClick();
		// The row shows the new praise count at once; the backend is then polled until it stores
		// the same value.
		assertEquals(praised, text(row, R.id.tiezi_zan));
		waitFor("the praise to be kept", () -> call("getHoteltiebaContent&id=t301").optString("somePraiseNumber").equals(praised));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device names its network
		shadowOf((ConnectivityManager) forum.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// The viewer is opened with a connected WIFI network active; tapping the second picture
		// must show pager page 1.
		row.findViewById(R.id.tiezi_image2).performClick();
		PostBarImageShow pictures = next(forum, PostBarImageShow.class);
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.mPager)).getCurrentItem());
		PostBarDetailActivity detail = open(forum, list, at);
		ListView post = (ListView) detail.findViewById(R.id.list_player);
		waitFor("the post", () -> post.getAdapter() != null);
		GridView grid = (GridView) post.getAdapter().getView(0, null, post).findViewById(R.id.gridview_image);
		// Tapping grid item 0 of the post's first row must start the viewer with num "1" and both
		// pictures.
		grid.performItemClick(null, 0, 0);
		Intent shown = shadowOf(detail).getNextStartedActivity();
		assertEquals("1 2", shown.getStringExtra("num") + " " + shown.getStringArrayExtra("imageList").length);

		// The bean object is kept so a refresh can be detected by identity: a reload builds new
		// beans even when the values are equal.
		PostBarListBean before = beans(list).get(at - 1);
		pull(forum, false);
		waitFor("the posts again", () -> find(list, T301) > 0 && beans(list).get(find(list, T301) - 1) != before);
		// The praise survives the reload because it was stored by the backend, not only in the
		// row.
		assertEquals(praised, beans(list).get(find(list, T301) - 1).getSomePraiseNumber());
	}

	@Test
	public void afterAPullUpATapOpensThatRowsPostAndASortShowsAgain() {
		loggedIn(USER2, "LC100002");
		PostBarActivity forum = forum("h112");
		// Ten new posts give this hotel more than one page of ten.
		for (int i = 0; i < 10; i++)
			write(forum, "第" + i + "页的帖子");
		ListView list = posts(forum);
		waitFor("a full first page", () -> beans(list).size() == 10);
		// The first pull-up fails; the list must stop refreshing and show the network toast.
		backend.failNext("getHoteltieba");
		pull(forum, true);
		waitFor("the failed pull to end", () -> !((PullToRefreshListView) forum.findViewById(R.id.mineList)).isRefreshing());
		assertEquals("网络异常...", ShadowToast.getTextOfLatestToast());
		// Even after the failed page, a tap at position 1 opens the first bean's post: no offset
		// is lost.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(beans(list).get(0).getId(), shadowOf(forum).getNextStartedActivity().getStringExtra("tid"));
		pull(forum, true);
		waitFor("the next page", () -> beans(list).size() > 10);
		int all = beans(list).size();
		// After the next page, the last position `all` maps to bean all - 1.
		list.performItemClick(list.getAdapter().getView(all, null, list), all, all);
		assertEquals(beans(list).get(all - 1).getId(), shadowOf(forum).getNextStartedActivity().getStringExtra("tid"));

		forum.findViewById(R.id.collect_btn).performClick();
		// Sort item 1 reloads from the first page, newest first.
		dialog().clickOnItem(1);
		waitFor("the first page by time", () -> beans(list).size() == 10 && byTime(beans(list)));
		pull(forum, true);
		// Paging the sorted list must give back the same total as before sorting.
		waitFor("the second page by time", () -> beans(list).size() == all);
		assertTrue(byTime(beans(list)));
	}

	@Test
	public void aWrittenPostShowsInTheForumAndOnlyItsAuthorMayDeleteIt() {
		PostBarActivity forum = forum("h101");
		forum.findViewById(R.id.write_btn).performClick();
		PostBarSendActivity send = next(forum, PostBarSendActivity.class);
		send.findViewById(R.id.send_btn).performClick();
		// Without a logged-in user, sending opens the login screen.
		next(send, PersonLoginActivity.class);

		loggedIn(USER1, "LC100001");
		write(forum, "新写的一帖");
		ListView list = posts(forum);
		PostBarDetailActivity detail = open(forum, list, find(list, "新写的一帖"));
		detail.findViewById(R.id.more_btn).performClick();
		// For the post's author, the first item of the more menu is 删除.
		assertEquals("删除", dialog().getItems()[0]);
		dialog().clickOnItem(0);
		waitFor("the post to close", detail::isFinishing);
		// Runs the forum's onResume as on coming back from the post, after which the deleted post
		// must be gone.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(forum);
		waitFor("the forum without it", () -> find(list, "新写的一帖") < 0 && beans(list).size() >= 3);
	}

	@Test
	public void aPostTakesRepliesToItAndToAReplyAndItsAuthorDeletesOwnReplyOnly() {
		loggedIn(USER1, "LC100001");
		PostBarActivity forum = forum("h101");
		ListView list = posts(forum);
		PostBarDetailActivity detail = open(forum, list, find(list, "请问酒店附近好停车吗？"));
		ListView replies = (ListView) detail.findViewById(R.id.list_player);
		waitFor("the replies", () -> replies.getAdapter() != null && replies.getAdapter().getCount() >= 3);
		// A reply to a reply shows "@name:" before its text, while its bean keeps only the
		// message.
		assertEquals("@湖边的猫:谢谢！", text(replies.getAdapter().getView(2, null, replies), R.id.reply_content));
		assertEquals("谢谢！", ((PostBarDetailBean) replies.getAdapter().getItem(2)).getMessage());

		detail.findViewById(R.id.to_reply_img).performClick();
		EditText input = (EditText) detail.findViewById(R.id.reply_text_content);
		detail.findViewById(R.id.commit_reply).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		input.setText("停车场晚上开吗？");
		detail.findViewById(R.id.commit_reply).performClick();
		// Position 0 is the post itself, so a reply found is always above 0.
		waitFor("the reply in the post", () -> replyAt(replies, "停车场晚上开吗？") > 0);

		replies.performItemClick(null, 2, 2);
		// Another user's reply offers 举报 as item 1; item 0 sets that reply's author as the target,
		// shown in the input's hint.
		assertEquals("举报", dialog().getItems()[1]);
		dialog().clickOnItem(0);
		// Idling applies the change of hint posted by the dialog click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("@背包老张", input.getHint().toString());
		input.setText("不客气");
		detail.findViewById(R.id.commit_reply).performClick();
		waitFor("the answer to the reply", () -> replyAt(replies, "@背包老张:不客气") > 0);

		int mine = replyAt(replies, "停车场晚上开吗？");
		replies.performItemClick(null, mine, mine);
		// On one's own reply, item 1 is 删除, and the backend must no longer hold the reply.
		assertEquals("删除", dialog().getItems()[1]);
		dialog().clickOnItem(1);
		waitFor("the reply gone", () -> replyAt(replies, "停车场晚上开吗？") < 0);
		assertFalse(call("getHoteltiebaContent&id=t302").toString().contains("停车场晚上开吗？"));

		detail.findViewById(R.id.more_btn).performClick();
		assertEquals("举报", dialog().getItems()[0]);
		// Item 0 of the post's more menu opens a second dialog; dialog() fetches the newest one,
		// and its item 3 is sent.
		dialog().clickOnItem(0);
		dialog().clickOnItem(3);
		waitFor("the report", () -> "您的举报已提交".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myRepliesListTheRepliedPostsTakeAPraiseAndOpenOne() {
		loggedIn(USER1, "LC100001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, 4);
		main.findViewById(R.id.setting_myreply).performClick();
		MyReplyActivity mine = next(main, MyReplyActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.mineList);
		waitFor("the replied posts", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		// A later match overwrites an earlier one; at stays -1 when no row has id t303.
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((PostBarListBean) list.getAdapter().getItem(i)).getId().equals("t303"))
				at = i;
		View row = list.getAdapter().getView(at, null, list);
		String praised = String.valueOf(Integer.parseInt(text(row, R.id.tiezi_zan)) + 1);
		row.findViewById(R.id.phone_button_zan).performClick();
		waitFor("the praise to be kept", () -> call("getHoteltiebaContent&id=t303").optString("somePraiseNumber").equals(praised));
		list.performItemClick(row, at, at);
		assertEquals("t303", shadowOf(mine).getNextStartedActivity().getStringExtra("tid"));
	}

	/** A member's page with more than ten posts loads the eleventh, after a first request for it failed. */
	@Test
	public void aMembersPageLoadsItsNextPostsAfterAFailedPage() throws Exception {
		// Nine more posts for this member push the count past ten, so a second page exists.
		for (int i = 0; i < 9; i++)
			call("getSendTieba&leCodeOrCellPhone=" + USER1 + "&id=h121&tiebaMessage=more" + i);
		try {
			PersonalDataActivity page = Robolectric
					.buildActivity(PersonalDataActivity.class, new Intent().putExtra("leCodeOrCellPhone", "LC100001")).setup().get();
			ListView rows = (ListView) page.findViewById(R.id.list_player);
			// 12 rows: the member's head row, ten posts and the load-more row.
			waitFor("ten posts and load more", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12);
			loadMoreAfterAFailure(rows, "getOthersInformation");
		} finally {
			JSONArray mine = call("getOthersInformation&leCodeOrCellPhone=LC100001&pageNum=1").getJSONArray("tiebaList");
			for (int i = 0; i < mine.length(); i++)
				if (mine.getJSONObject(i).getString("tiebaMessage").startsWith("more"))
					call("getDeleteTieba&cellPhone=" + USER1 + "&tid=" + mine.getJSONObject(i).getString("id"));
		}
	}

	@Test
	public void aPostersAvatarOpensTheirPageWhosePostsOpen() {
		PostBarActivity forum = forum("h101");
		ListView list = posts(forum);
		View row = list.getAdapter().getView(find(list, "请问酒店附近好停车吗？"), null, list);
		row.findViewById(R.id.member_item_img).performClick();
		PersonalDataActivity page = next(forum, PersonalDataActivity.class);
		ListView rows = (ListView) page.findViewById(R.id.list_player);
		waitFor("the member's page", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
		View head = rows.getAdapter().getView(0, null, rows);
		assertEquals("背包老张", text(head, R.id.user_name));
		assertEquals("上海", text(head, R.id.user_area));
		String message = text(rows.getAdapter().getView(1, null, rows), R.id.reply_contents);
		assertEquals(message, ((PersonalDataListBean) rows.getAdapter().getItem(1)).getContent());
		rows.performItemClick(null, 1, 1);
		PostBarDetailActivity detail = next(page, PostBarDetailActivity.class);
		ListView post = (ListView) detail.findViewById(R.id.list_player);
		waitFor("the post", () -> post.getAdapter() != null);
		assertEquals(message, text(post.getAdapter().getView(0, null, post), R.id.introduce_middle_content));
	}

	@Test
	public void aPostOpenedByItsIdAloneOffersAReportBeforeItLoads() {
		PostBarDetailActivity detail = Robolectric.buildActivity(PostBarDetailActivity.class, new Intent().putExtra("tid", "t301")).setup().get();
		// The menu is opened before the post has loaded; its first item must already be 举报.
		detail.findViewById(R.id.more_btn).performClick();
		assertEquals("举报", dialog().getItems()[0]);
	}

	/** A hotel's detail, tapped in the hotel list with its second page loaded, then its forum, by the app's own clicks. */
	private static PostBarActivity forum(String id) {
		// Starts at sort by distance, the setting this static has in a new process.
		PostBarActivity.whetherCurrent = "1"; // as a new process starts: by distance
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hotels = (ListView) main.findViewById(R.id.listview_hotel);
		waitFor("the hotels", () -> hotels.getAdapter() != null && hotels.getAdapter().getCount() == 11);
		// Position 10 is the load-more row; clicking its text loads the second page.
		hotels.getAdapter().getView(10, null, hotels).findViewById(R.id.item_loadmore_textView).performClick();
		waitFor("the second page", () -> hotels.getAdapter().getCount() > 11);
		int row = 0;
		// Scans from the top for the hotel with that id, which may only be on the second page.
		while (!id.equals(((HotelListBean) hotels.getAdapter().getItem(row)).getId()))
			row++;
		hotels.performItemClick(hotels.getAdapter().getView(row, null, hotels), row, row);
		PickDetailActivityTest detail = next(main, PickDetailActivityTest.class);
		detail.findViewById(R.id.postbar_btn).performClick();
		PostBarActivity forum = next(detail, PostBarActivity.class);
		ListView list = posts(forum);
		// At least three posts show that the forum's first answer has arrived.
		waitFor("the posts", () -> beans(list).size() >= 3);
		return forum;
	}

	/** Writes a post from the forum's write button and comes back to the forum. */
	private static void write(PostBarActivity forum, String message) {
		forum.findViewById(R.id.write_btn).performClick();
		PostBarSendActivity send = next(forum, PostBarSendActivity.class);
		((EditText) send.findViewById(R.id.send_content)).setText(message);
		send.findViewById(R.id.send_btn).performClick();
		// The send screen finishes once the post is accepted; the forum is then resumed by hand so
		// it reloads.
		waitFor("the post to be sent", send::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(forum);
		// Above 0 because position 0 is the pull header.
		waitFor("the post in the forum", () -> find(posts(forum), message) > 0);
	}

	private static PostBarDetailActivity open(Activity from, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(from, PostBarDetailActivity.class);
	}

	/** Drags the list past its end (or its start) and lets go, as a finger would. */
	private static void pull(PostBarActivity forum, boolean up) {
		PullToRefreshListView view = (PullToRefreshListView) forum.findViewById(R.id.mineList);
		ListView list = view.getRefreshableView();
		// Waits until the ListView counts every row of its adapter, so the selection below is in
		// range.
		waitFor("the list to show its rows", () -> list.getCount() == list.getAdapter().getCount());
		// Up selects count - 2, near the end of the list; down selects 0, the top.
		list.setSelection(up ? list.getCount() - 2 : 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		// Measuring and laying out at the current size applies the selection before the touch
		// starts.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// The gesture starts 10 pixels in from the edge it pulls from. With a height of 800
		// pulling up, the points are 790, 770, 760 and 10.
		float from = up ? view.getHeight() - 10 : 10, sign = up ? -1 : 1;
		float[] ys = { from, from + sign * 20, from + sign * 30, from + sign * (view.getHeight() - 20) };
		long t = SystemClock.uptimeMillis();
		// Five events, 20 ms apart: DOWN, three MOVEs, then UP at the last point.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0));
		}
	}

	private static ListView posts(PostBarActivity forum) {
		return ((PullToRefreshListView) forum.findViewById(R.id.mineList)).getRefreshableView();
	}

	/** The posts the forum's adapter shows, in order. */
	private static List<PostBarListBean> beans(ListView list) {
		List<PostBarListBean> beans = new ArrayList<PostBarListBean>();
		if (list.getAdapter() == null)
			return beans;
		Adapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Stops at the first null item, the load-more row.
		for (int i = 0; i < posts.getCount() && posts.getItem(i) != null; i++) // the load-more row has no post
			beans.add((PostBarListBean) posts.getItem(i));
		return beans;
	}

	/** The list position (after the pull header) of the post with that text, or -1. */
	private static int find(ListView list, String message) {
		List<PostBarListBean> beans = beans(list);
		for (int i = 0; i < beans.size(); i++)
			if (message.equals(beans.get(i).getTiebaMessage()))
				return i + 1;
		return -1;
	}

	private static int replyAt(ListView replies, String content) {
		// Starts at 1 because position 0 is the post; rows with no reply_content view are skipped.
		for (int i = 1; replies.getAdapter() != null && i < replies.getAdapter().getCount(); i++) {
			TextView text = (TextView) replies.getAdapter().getView(i, null, replies).findViewById(R.id.reply_content);
			if (text != null && content.equals(text.getText().toString()))
				return i;
		}
		return -1;
	}

	private static boolean byTime(List<PostBarListBean> beans) {
		// True when times never increase by string comparison; equal neighbours pass.
		for (int i = 1; i < beans.size(); i++)
			if (beans.get(i - 1).getTime().compareTo(beans.get(i).getTime()) < 0)
				return false;
		return true;
	}

	private static ShadowAlertDialog dialog() {
		// Fetched anew on each call, so after a click that opens another dialog it returns the new
		// one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}
}
