// Stands in for the app's HTTP backend (Server.HOST), which cannot be had: a small working replacement on the JDK's
// HTTP server. It serves .../3H_Android_Service/android.action?<method>&... (Api), the avatar upload
// .../3H_Android_Service/files/upload!uploadFile.action, and under .../3H_Android/ the images (a placeholder PNG for
// seeded pictures, the uploaded bytes for avatars), the update download (a placeholder package) and plain pages for
// the places.
// State lives in memory (Store), seeded from backend/seed.json. Binds 127.0.0.1 only.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Store store;
	private final Api api;
	private final Set<String> failing = ConcurrentHashMap.newKeySet();

	private BackendServer(HttpServer http) throws Exception {
		this.http = http;
		this.store = new Store();
		this.api = new Api(store, url());
		http.setExecutor(threads);
		http.createContext("/3H_Android_Service/android.action", this::action);
		http.createContext("/3H_Android_Service/files/upload!uploadFile.action", this::upload);
		http.createContext("/3H_Android/", this::file);
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static BackendServer start(int port) {
		try {
			BackendServer server = new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	/** The last opinion the user (phone or leCode) sent as feedback, or null (what the feedback inbox would show). */
	public String lastFeedback(String user) {
		synchronized (store) {
			for (int i = store.feedback.size() - 1; i >= 0; i--)
				if (user.equals(store.feedback.get(i).optString("user")))
					return store.feedback.get(i).optString("opinion");
			return null;
		}
	}

	/** The verification code last sent to the phone and not yet used, or null (what the SMS would have said). */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	/** Makes the next call of the method answer 500, as a server that fails for a moment would (for tests). */
	public void failNext(String method) {
		failing.add(method);
	}

	/** For trying the app by hand: java backend.BackendServer [port], then -Dyicheng.server=<the printed URL>. */
	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on " + server.url());
	}

	private void action(HttpExchange exchange) throws IOException {
		try {
			JSONObject answer;
			Params params = new Params(exchange.getRequestURI().getRawQuery());
			if (failing.remove(params.method)) {
				send(exchange, 500, "text/plain; charset=UTF-8", "failing".getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (store) {
				answer = api.call(params);
			}
			if (answer == null)
				send(exchange, 404, "text/plain; charset=UTF-8", "unknown method".getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The avatar form: leCodeOrCellPhone, nameSuffix and a Base64 image, form-encoded in the body. */
	private void upload(HttpExchange exchange) throws IOException {
		boolean stored;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		synchronized (store) {
			stored = "POST".equals(exchange.getRequestMethod()) && api.upload(new Params(body));
		}
		String answer = "{\"errorCode\":\"" + (stored ? 1 : 0) + "\"}";
		send(exchange, stored ? 200 : 400, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/3H_Android/".length());
		String[] parts = path.split("/");
		byte[] image = null;
		String page = null;
		byte[] apk = null;
		try {
			synchronized (store) {
				if (path.equals("version/yicheng-" + store.version.getString("name") + ".apk"))
					apk = store.placeholderPackage;
				else if (parts.length == 2 && parts[0].equals("img"))
					image = store.images.containsKey(parts[1]) ? store.images.get(parts[1])
							: parts[1].matches("\\d{13}\\.(jpg|png)") ? store.placeholder : null;
				else if (parts.length == 2 && (parts[0].equals("page") || parts[0].equals("panorama")) && parts[1].endsWith(".html"))
					page = api.webPage(parts[0], parts[1].substring(0, parts[1].length() - 5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (image != null)
			send(exchange, 200, imageType(image), image);
		else if (apk != null)
			send(exchange, 200, "application/vnd.android.package-archive", apk);
		else if (page != null)
			send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The content type of PNG or JPEG bytes; null for anything else. */
	static String imageType(byte[] b) {
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
