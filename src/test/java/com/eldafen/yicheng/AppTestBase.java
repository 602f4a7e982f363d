package com.eldafen.yicheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}
