package com.eldafen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldafen.yicheng.http.HttpConnection;
import com.eldafen.yicheng.http.HttpHelper;
import com.eldafen.yicheng.http.HttpSet;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpTest extends AppTestBase {

	@Test
	public void parseJsonMultiFlattensTopKeysDropsEmptyValuesAndSurvivesASyntaxError() throws Exception {
		Map<String, Object> res = HttpHelper.parseJsonMulti("{\"errorcode\":\"0\",\"msg\":\"\",\"data\":{\"id\":7},\"n\":3}");
		assertEquals(3, res.size());
		assertEquals("0", res.get("errorcode"));
		assertEquals("3", res.get("n"));
		assertEquals(7, new JSONObject((String) res.get("data")).getInt("id"));

		assertTrue(HttpHelper.parseJsonMulti("{\"a\":\"1\",\"b\":").isEmpty());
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
			assertTrue(ok.sendMsg("城市=1".getBytes(StandardCharsets.UTF_8), set));
			assertEquals("got 城市=1", ok.getRecvData());
			assertEquals("JSESSIONID=abc", set.getCookie());

			HttpConnection bad = new HttpConnection(base + "/bad");
			assertFalse(bad.sendMsg(new byte[0], set));
			assertEquals(-31, bad.getErrCode());
		} finally {
			server.stop(0);
		}
	}
}
