package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the replacement backend on 127.0.0.1: the server starts once per sandbox,
 * before the app's Server class reads the address setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer backend;

	static {
		// The host JVM hands an image response to its AWT decoders, where Android's URLConnection.getContent() gives
		// the stream that BitmapCircularTask casts to InputStream: give the stream, as the device does (once a JVM).
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySetInAnotherSandbox) {
		}
	}

	@Before
	public void startBackend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("yicheng.server", backend.url());
		}
	}

	/** The stored login that PersonLoginActivity writes, for a seed user of the backend (13800000001 is LC100001). */
	public static void loggedIn(String phone, String leCode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PatrolerInfo", 0).edit().putString("ISLOGIN", "1")
				.putString("USER", phone).putString("LECODE", leCode).putString("USERNAME", phone).commit();
	}

	/** Runs the main looper, its clock going on, until the condition holds: the app's requests answer on their own threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Asserts that the activity asked for the given one and returns its intent, leaving it unstarted. */
	public static Intent started(Activity from, Class<?> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Taps a row of the side menu (0 hotels, 1 find, 2 search, 3 my bookings, 4 personal centre). */
	public static void menu(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's "load more" row until the next page has come, the server failing the first request for it. */
	public static void loadMoreAfterAFailure(ListView list, String method) {
		int rows = list.getAdapter().getCount();
		View more = list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.item_loadmore_textView);
		backend.failNext(method);
		waitFor("the page after a failed one", () -> {
			if (list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.item_loadmore_textView) == null)
				return true;
			more.performClick();
			return false;
		});
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The backend's answer to one call, read as the app reads it (for checks and set-up only). */
	public static JSONObject call(String query) {
		try (InputStream in = new URL(backend.url() + "/3H_Android_Service/android.action?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
