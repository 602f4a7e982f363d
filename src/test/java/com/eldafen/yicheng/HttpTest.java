/*
 * Checks the HTTP helpers against a real `HttpServer` on a loopback port, which the system picks.
 * One test covers how `HttpHelper.parseJsonMulti` flattens JSON. Another serves error pages,
 * cut-short downloads and whole pictures to both image loaders, then checks the cache directory
 * and the process's open file descriptors. The last checks that `HttpConnection` delivers the
 * request body, stores the session cookie in the shared `HttpSet` and reports failure on a non-200
 * answer. Each server is stopped in a finally block, so a failed assertion still frees its port.
 */
package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.eldafen.yicheng.common.BitmapCircularTask;
import com.eldafen.yicheng.common.BitmapCircularTask1;
import com.eldafen.yicheng.http.HttpConnection;
import com.eldafen.yicheng.http.HttpHelper;
import com.eldafen.yicheng.http.HttpSet;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class HttpTest extends AppTestBase {

	@Test
	public void parseJsonMultiFlattensTopKeysDropsEmptyValuesAndSurvivesASyntaxError() throws Exception {
		// Four top-level keys go in and "msg" has an empty value, so three entries remain. The
		// number 3 comes back as the string "3", and the nested object comes back as its JSON
		// text.
		Map<String, Object> res = HttpHelper.parseJsonMulti("{\"errorcode\":\"0\",\"msg\":\"\",\"data\":{\"id\":7},\"n\":3}");
		assertEquals(3, res.size());
		assertEquals("0", res.get("errorcode"));
		assertEquals("3", res.get("n"));
		assertEquals(7, new JSONObject((String) res.get("data")).getInt("id"));

		// Truncated JSON and a top-level array both give an empty map rather than an exception.
		assertTrue(HttpHelper.parseJsonMulti("{\"a\":\"1\",\"b\":").isEmpty());
		assertTrue(HttpHelper.parseJsonMulti("[1,2]").isEmpty());
	}

	/** An error page or a download cut short leaves no cache file; a .bmp is cached and read back, each read closing its file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageLoadersCacheOnlyWholePicturesAndReadThemBack() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 300x300 PNG is encoded once; its bytes are the body for every path not under /err.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.startsWith("/err") ? "<html>500</html>".getBytes(StandardCharsets.UTF_8) : png.toByteArray();
			boolean cut = path.startsWith("/cut");
			exchange.getResponseHeaders().add("Content-Type", path.startsWith("/err") ? "text/html" : "image/png");
			// A cut answer declares no length (0 means chunked), writes only half the bytes and
			// then throws before close. The client therefore gets a body that stops early with
			// nothing telling it the size.
			exchange.sendResponseHeaders(200, cut ? 0 : body.length);
			exchange.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
			exchange.getResponseBody().flush();
			if (cut)
				throw new IOException("connection lost");
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			File cache = new File(Environment.getExternalStorageDirectory(), "yehe_media");
			int i = 0;
			// Both loader classes run the same checks. The counter i gives each its own file
			// names, so one loader's cache file cannot satisfy the other.
			for (BiFunction<String, Integer, Bitmap> load : Arrays.<BiFunction<String, Integer, Bitmap>>asList(
					BitmapCircularTask::loadImageFromUrl, BitmapCircularTask1::loadImageFromUrl)) {
				i++;
				assertNull(load.apply(base + "err/100000000000" + i + ".jpg", 100));
				assertNull(load.apply(base + "cut/200000000000" + i + ".png", 100));
				// The cache file takes the URL's last path segment as its name, so neither failed
				// download may have left that file.
				assertFalse(new File(cache, "100000000000" + i + ".jpg").exists() || new File(cache, "200000000000" + i + ".png").exists());
				assertNotNull(load.apply(base + "img/300000000000" + i + ".bmp", 100));
				// Open descriptors are counted before 30 reads of the cached picture. A leak of
				// one per read would add 30; the bound of 10 leaves room for unrelated
				// descriptors.
				int fds = new File("/proc/self/fd").list().length;
				for (int k = 0; k < 30; k++)
					assertNotNull(load.apply(base + "img/300000000000" + i + ".bmp", 100));
				assertTrue(new File("/proc/self/fd").list().length < fds + 10);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void connectionSendsTheBodyKeepsTheCookieAndFailsOnNon200() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] got = exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
			byte[] answer = ("got " + new String(got, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpSet set = new HttpSet();
			HttpConnection ok = new HttpConnection(base + "/ok");
			// The server answers "got " plus the body, so the equality shows the UTF-8 bytes
			// arrived unchanged.
			assertTrue(ok.sendMsg("城市=1".getBytes(StandardCharsets.UTF_8), set));
			assertEquals("got 城市=1", ok.getRecvData());
			// Only the name=value pair is kept from the Set-Cookie header; the Path attribute is
			// dropped.
			assertEquals("JSESSIONID=abc", set.getCookie());

			HttpConnection bad = new HttpConnection(base + "/bad");
			assertFalse(bad.sendMsg(new byte[0], set));
			// The server answers 500 for any path other than /ok. sendMsg then returns false and
			// leaves this error code on the connection.
			assertEquals(-31, bad.getErrCode());
		} finally {
			server.stop(0);
		}
	}
}
