// Part of the stand-in for the app's HTTP backend (see BackendServer): stands in for its database. It holds the seed
// catalogue read from backend/seed.json (cities, districts, hotels and rooms, food places, goods) and, in memory, the
// records the calls change: users, verification codes, collections, orders, posts, replies, praise, evaluations,
// feedback, reports and uploaded images.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	static final class User {
		String leCode, phone, password, name, sex = "", age = "", area = "", signature = "", portrait = "", background = "";
		final Set<String> collected = new LinkedHashSet<String>(); // hotel ids
	}

	static final class Post {
		String id, hotel, title, typeName, message, time;
		User poster;
		final List<String> images = new ArrayList<String>(); // 13-digit image numbers
		final List<Reply> replies = new ArrayList<Reply>();
		final Set<User> praised = new HashSet<User>();
	}

	static final class Reply {
		String id, message, time;
		Post post;
		User author, receiver;
	}

	static final class Order {
		String id, phone, name, room, targetDate, nights, stayPrice, servePrice, code, status, presetTime;
		User user;
		final List<JSONObject> goods = new ArrayList<JSONObject>();
	}

	static final class Evaluation {
		String id, target, type, content, time;
		User author;
	}

	final JSONObject version;
	final Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> hotels = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>(); // each room carries its "hotel" id
	final Map<String, JSONObject> foods = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> goods = new HashMap<String, JSONObject>();
	final JSONArray goodsTypes;

	final List<User> users = new ArrayList<User>();
	final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code sent
	final List<Order> orders = new ArrayList<Order>();
	final List<Post> posts = new ArrayList<Post>(); // oldest first
	final List<Evaluation> evaluations = new ArrayList<Evaluation>(); // oldest first
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>(); // uploaded, by file name
	final byte[] placeholder;
	final byte[] placeholderPackage; // the update download: a small zip that installs nothing

	private int serial = 200000;
	private long lastImage;

	Store() throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(resource("backend/seed.json"), StandardCharsets.UTF_8));
		placeholder = resource("backend/placeholder.png");
		placeholderPackage = resource("backend/placeholder.apk");
		version = seed.getJSONObject("version");
		index(seed.getJSONArray("cities"), "mark", cities);
		index(seed.getJSONArray("areas"), "mark", areas);
		index(seed.getJSONArray("hotels"), "id", hotels);
		index(seed.getJSONArray("foods"), "id", foods);
		for (JSONObject h : hotels.values()) {
			index(h.getJSONArray("rooms"), "idm", rooms);
			for (int i = 0; i < h.getJSONArray("rooms").length(); i++)
				h.getJSONArray("rooms").getJSONObject(i).put("hotel", h.getString("id"));
		}
		goodsTypes = seed.getJSONArray("goodsTypes");
		for (int i = 0; i < goodsTypes.length(); i++)
			index(goodsTypes.getJSONObject(i).getJSONArray("goods"), "goodsId", goods);

		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.leCode = o.getString("leCode");
			u.phone = o.getString("phone");
			u.password = o.getString("password");
			u.name = o.getString("name");
			u.sex = o.getString("sex");
			u.age = o.getString("age");
			u.area = o.getString("area");
			u.signature = o.getString("signature");
			u.portrait = o.getString("portrait");
			u.background = o.getString("background");
			users.add(u);
		}
		a = seed.getJSONArray("posts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Post p = new Post();
			p.id = o.getString("id");
			p.hotel = o.getString("hotel");
			p.poster = user(o.getString("poster"));
			p.title = o.getString("title");
			p.typeName = o.getString("typeName");
			p.message = o.getString("message");
			p.time = o.getString("time");
			for (int j = 0; j < o.getJSONArray("images").length(); j++)
				p.images.add(o.getJSONArray("images").getString(j));
			posts.add(p);
		}
		a = seed.getJSONArray("replies");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Reply r = new Reply();
			r.id = o.getString("id");
			r.post = post(o.getString("post"));
			r.author = user(o.getString("author"));
			r.receiver = user(o.getString("receiver"));
			r.message = o.getString("message");
			r.time = o.getString("time");
			r.post.replies.add(r);
		}
		a = seed.getJSONArray("evaluations");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Evaluation e = new Evaluation();
			e.id = o.getString("id");
			e.target = o.getString("target");
			e.type = hotels.containsKey(e.target) ? "1" : "2";
			e.author = user(o.getString("author"));
			e.content = o.getString("content");
			e.time = o.getString("time");
			evaluations.add(e);
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null)
				throw new IOException("missing resource " + name);
			return in.readAllBytes();
		}
	}

	private static void index(JSONArray rows, String key, Map<String, JSONObject> into) throws JSONException {
		for (int i = 0; i < rows.length(); i++)
			into.put(rows.getJSONObject(i).getString(key), rows.getJSONObject(i));
	}

	/** The app names a user by phone in some calls and by leCode in others: either finds them. */
	User user(String phoneOrLeCode) {
		if (phoneOrLeCode != null)
			for (User u : users)
				if (phoneOrLeCode.equals(u.phone) || phoneOrLeCode.equals(u.leCode))
					return u;
		return null;
	}

	Post post(String id) {
		for (Post p : posts)
			if (p.id.equals(id))
				return p;
		return null;
	}

	/** A new URL-safe id: the prefix and a running number. */
	String newId(String prefix) {
		return prefix + (++serial);
	}

	/** A new 13-digit image number, so each image's URL ends in its own 17 characters. */
	String newImage() {
		lastImage = Math.max(lastImage + 1, System.currentTimeMillis());
		return String.valueOf(lastImage);
	}
}
