// Part of the stand-in for the app's HTTP backend (see BackendServer): the methods of
// .../3H_Android_Service/android.action. Each answer is computed from the request and the Store, in the JSON shapes
// the app's callers parse: errorCode a JSON integer where a screen's own task casts it with (Integer), a string where
// it goes through HttpHelper; every other scalar a string; lists always arrays, ten rows to a page.
package backend;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Store.Evaluation;
import backend.Store.Order;
import backend.Store.Post;
import backend.Store.Reply;
import backend.Store.User;

/**
 * Each public-facing answer goes through call, which picks a private handler by method name;
 * handlers read Params, read or change the shared Store, and build JSON with the obj, numberCode
 * and textCode helpers, so every URL and key shape is decided here.
 */
final class Api {

	/** The city the app means by an empty cityMark. */
	static final String DEFAULT_CITY = "17,245";
	/** Hotel styles a..m as the search form names them. */
	private static final String[] STYLES = { "异国风情", "中式", "古典文雅", "江南", "禅文化", "民国风情", "乡村田园", "浪漫情侣", "艺术",
			"音乐图书", "茶文化", "中西合璧", "时尚简约" };
	/** Order status names by status code 1..7. */
	private static final String[] STATUS = { "", "待确认", "预约失败", "待支付", "未入住", "已入住", "已失效", "已退款" };
	/**
	 * Rows per page for page(): page n covers list positions (n-1)*10 up to n*10-1, so page 2 of
	 * 25 rows gives rows 10..19.
	 */
	private static final int PAGE = 10;
	/**
	 * One timestamp format for orders, evaluations, replies, posts and feedback, so all of them
	 * print the same way.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Shared by every handler; orders, users, codes, posts and images are changed in place here
	 * and seen by later calls.
	 */
	private final Store store;
	/**
	 * Prefix of every URL the answers hand out (pages, images, the update download), so the app
	 * fetches them from this same server.
	 */
	private final String base;
	/**
	 * SecureRandom draws the six-digit verification codes that register, reserve and resetPassword
	 * consume.
	 */
	private final Random random = new SecureRandom();

	Api(Store store, String base) {
		this.store = store;
		this.base = base;
	}

	/** Answers one android.action call, or null for a method it does not know. */
	JSONObject call(Params p) throws JSONException {
		// Keys are the exact method names the app sends, spelling included; any name not listed
		// falls to the default and yields null.
		switch (p.method) {
		case "getLoctionCity": return cities();
		case "getArea": return areas(p);
		case "getWineshopAndFood": return hotels(p, "wineshopAndFoodList", true);
		case "getWineshop": return hotels(p, "wineshopList", false);
		case "getHotelSearch": return hotelSearch(p);
		case "getFood": return foods(p);
		case "getFoodIntroduced": return foodPage(p);
		case "getWineshopSearch": return roomSearch(p);
		case "getWineshopinfo": return hotelInfo(p);
		case "getSharedLinks": return sharedLinks(p);
		case "getImageList": return imageList(p);
		case "getRatesCalculation": return rates(p);
		case "getGoodsInfo": return goods();
		case "getRoomReservation": return reserve(p);
		case "getMyOrders": return myOrders(p);
		case "getOrdersInfo": return orderInfo(p);
		case "getDeleteOrders": return deleteOrder(p);
		case "getCollect": return collect(p, true);
		case "getCancelCollect": return collect(p, false);
		case "getMyCollect": return myCollect(p);
		case "getVerificationCellPhone": return phoneFree(p);
		case "getVerificationCode": return sendCode(p);
		case "getRegister": return register(p);
		case "getLogin": return login(p);
		case "getForgetPassword": return resetPassword(p);
		case "getPersonalSettings": return profile(p);
		case "getPersonalSettingsConfirm": return saveProfile(p);
		case "getFeedback": return feedback(p);
		case "getExit": return textCode("1"); // the server keeps no session
		case "update": return update(p);
		case "getEvaluate": return evaluate(p);
		case "getEvaluateList": return evaluations(p);
		case "getHoteltieba": return hotelPosts(p);
		case "getHoteltiebaContent": return postDetail(p);
		case "getHoteltiebaContentBack": return reply(p);
		case "getSendTieba": return sendPost(p);
		case "getDeleteTieba": return deletePost(p);
		case "getDeleteTiebaContent": return deleteReply(p);
		case "getSomePraise": return praise(p);
		case "getInform": return report(p);
		case "getEvaluateTieba": return repliedPosts(p);
		case "getOthersInformation": return userPage(p);
		default: return null;
		}
	}

	// ---- catalogue ----

	private JSONObject cities() throws JSONException {
		// Hot cities are collected in the same pass that gathers the distinct index letters.
		JSONArray hot = new JSONArray();
		List<String> letters = new ArrayList<String>();
		for (JSONObject c : store.cities.values()) {
			if (c.getString("hot").equals("1"))
				hot.put(obj("areaMark", c.getString("mark"), "areaName", c.getString("name")));
			if (!letters.contains(c.getString("letter")))
				letters.add(c.getString("letter"));
		}
		// Letters are sorted so groups come out alphabetically; within a group, cities keep the
		// order store.cities iterates in.
		Collections.sort(letters);
		JSONArray groups = new JSONArray();
		for (String letter : letters) {
			JSONArray names = new JSONArray();
			// A second scan of all cities per letter; simple, and the row order inside a letter
			// matches the hot-list order.
			for (JSONObject c : store.cities.values())
				if (c.getString("letter").equals(letter))
					names.put(obj("areaMark", c.getString("mark"), "areaName", c.getString("name")));
			groups.put(obj("letter", letter, "cityNameList", names));
		}
		return numberCode(1).put("hotCityList", hot).put("cityList", groups);
	}

	private JSONObject areas(Params p) throws JSONException {
		// The leading "不限" row carries mark "0", the value any() turns into "no filter" when it
		// comes back as a search choice.
		JSONArray list = new JSONArray().put(obj("areaName", "不限", "areaMark", "0"));
		for (JSONObject a : store.areas.values())
			if (a.getString("city").equals(city(p)))
				list.put(obj("areaName", a.getString("name"), "areaMark", a.getString("mark")));
		return numberCode(1).put("areaList", list);
	}

	/** The city's hotels, nearest first when asked and the request says where the user is. */
	private JSONObject hotels(final Params p, String key, boolean nearestFirst) throws JSONException {
		// Only hotels of the requested city, or of DEFAULT_CITY when cityMark is absent.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : store.hotels.values())
			if (h.getString("city").equals(city(p)))
				list.add(h);
		// The first hotel serves as a probe: metres is null when the request has no parsable
		// lon/lat, so no sort happens then, nor for an empty list.
		if (nearestFirst && metres(list.isEmpty() ? null : list.get(0), p) != null)
			list.sort(Comparator.comparingDouble(h -> metres(h, p)));
		// Sorting happens before paging, so page 2 continues the same nearest-first order.
		return numberCode(1).put(key, hotelRows(list, p, "name"));
	}

	private JSONObject hotelSearch(Params p) throws JSONException {
		String name = p.get("name");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : store.hotels.values())
			if (h.getString("city").equals(city(p)) && (name == null || h.getString("name").contains(name)))
				list.add(h);
		return numberCode(1).put("wineshopList", hotelRows(list, p, "wineshopName"));
	}

	private JSONArray hotelRows(List<JSONObject> hotels, Params p, String nameKey) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject h : page(hotels, p)) {
			String id = h.getString("id");
			// The style's first letter indexes STYLES, so it must be a..m: "c" gives index 2,
			// "古典文雅". price is the cheapest bookable room, and evaluateCount counts all
			// evaluations of this id.
			JSONObject row = obj("id", id, nameKey, h.getString("name"), "imgUrl", img(first(h)), "price", lowestPrice(h),
					"address", h.getString("address"), "type", STYLES[h.getString("style").charAt(0) - 'a'],
					"panoramicPath", pageUrl("panorama", id), "lon", h.getString("lon"), "lat", h.getString("lat"),
					"url", pageUrl("page", id), "evaluateCount", String.valueOf(evaluationsOf(id).size()));
			Double m = metres(h, p);
			// Locale.ROOT keeps a dot as the decimal separator whatever the server's locale:
			// 1234.56 metres becomes "1234.6".
			if (m != null)
				row.put("distance", String.format(Locale.ROOT, "%.1f", m));
			rows.put(row);
		}
		return rows;
	}

	private JSONObject foods(Params p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : store.foods.values())
			if (f.getString("city").equals(city(p)))
				list.add(f);
		JSONArray rows = new JSONArray();
		for (JSONObject f : page(list, p))
			rows.put(obj("id", f.getString("id"), "name", f.getString("name"), "imgUrl", img(first(f)),
					"address", f.getString("address"), "lon", f.getString("lon"), "lat", f.getString("lat"),
					"url", pageUrl("page", f.getString("id")), "evaluateCount", String.valueOf(evaluationsOf(f.getString("id")).size())));
		return numberCode(1).put("foodList", rows);
	}

	private JSONObject foodPage(Params p) throws JSONException {
		JSONObject f = store.foods.get(p.get("id"));
		return f == null ? numberCode(0) : numberCode(1).put("JSP", pageUrl("page", f.getString("id")));
	}

	/** Bookable room types of any city, filtered by the search form's choices ("0" or absent = any). */
	private JSONObject roomSearch(Params p) throws JSONException {
		// Absent or "0" becomes null, which the loop below reads as "any".
		String style = any(p.get("style")), area = any(p.get("area")), houseType = any(p.get("housetype"));
		// number() strips non-digits, so an absent level gives 0 and "3" gives 3.
		int level = number(p.get("pricelevels") == null ? "0" : p.get("pricelevels"));
		// Level n keeps prices in [bounds[n], bounds[n+1]): 1 is under 150, 2 is 150 to under 300,
		// 3 is 300 to under 500, 4 is 500 to under 1000, 5 is 1000 and up; 0 or 6 and above keeps
		// every price.
		int[] bounds = { 0, 0, 150, 300, 500, 1000, Integer.MAX_VALUE };
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Unlike the hotel lists, this walks every room of every city; no cityMark filter applies.
		for (JSONObject r : store.rooms.values()) {
			JSONObject h = store.hotels.get(r.getString("hotel"));
			// A room with an empty price is never offered; style and area are checked against the
			// room's hotel, houseType against the room itself.
			if (r.getString("price").isEmpty() || style != null && !style.equals(h.getString("style"))
					|| area != null && !area.equals(h.getString("area")) || houseType != null && !houseType.equals(r.getString("houseType")))
				continue;
			double price = Double.parseDouble(r.getString("price"));
			// Example: a 320 room passes level 3 (300 to under 500) and is dropped for level 2
			// (150 to under 300).
			if (level > 0 && level < 6 && (price < bounds[level] || price >= bounds[level + 1]))
				continue;
			list.add(r);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject r : page(list, p)) {
			JSONObject h = store.hotels.get(r.getString("hotel"));
			// The row id is the room type's idm, the key rates and reserve later look rooms up by.
			rows.put(obj("id", r.getString("idm"), "wineshopName", h.getString("name"), "type", r.getString("name"),
					"price", r.getString("price"), "address", h.getString("address"), "typePic", img(first(r)),
					"telephone", h.getString("telephone"), "panoramicPath", pageUrl("panorama", h.getString("id"))));
		}
		return numberCode(1).put("hotelTypeList", rows);
	}

	private JSONObject hotelInfo(Params p) throws JSONException {
		JSONObject h = store.hotels.get(p.get("id"));
		if (h == null)
			return numberCode(0);
		// The user is optional here; it only decides collectLogo, so an absent or unknown phone
		// shows the hotel as not collected.
		User u = store.user(p.get("cellPhone"));
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		JSONArray types = new JSONArray();
		// wineshopTypeList lists every room type unpaged, while wineshopDetailList below is paged
		// over the same rooms.
		for (int i = 0; i < h.getJSONArray("rooms").length(); i++) {
			JSONObject r = h.getJSONArray("rooms").getJSONObject(i);
			rooms.add(r);
			types.put(obj("idm", r.getString("idm"), "imgMUrl", img(first(r)), "wineshopType", r.getString("name")));
		}
		JSONArray details = new JSONArray();
		for (JSONObject r : page(rooms, p)) {
			// A panorama room shows its second image as the panorama picture and gets a panorama
			// page keyed by its idm.
			boolean panorama = r.getString("panorama").equals("1");
			details.put(obj("idm", r.getString("idm"), "imgMUrl", img(first(r)),
					"roomPanoramaImgMUrl", panorama ? img(r.getJSONArray("images").optString(1)) : "",
					"wineshopType", r.getString("name"), "remainRooms", r.getString("remain"), "price", r.getString("price"),
					"roomPanoramaURL", panorama ? pageUrl("panorama", r.getString("idm")) : ""));
		}
		return numberCode(1).put("wineshopName", h.getString("name")).put("wineshopDesc", h.getString("desc"))
				.put("telephone", h.getString("telephone")).put("address", h.getString("address"))
				.put("collectLogo", u != null && u.collected.contains(h.getString("id")) ? "1" : "0")
				.put("wineshopDetailList", details).put("wineshopTypeList", types);
	}

	private JSONObject sharedLinks(Params p) throws JSONException {
		JSONObject h = store.hotels.get(p.get("id"));
		if (h == null)
			return numberCode(0);
		// pic and Bpic name the same first image, as the .png small form and the .jpg large form.
		return numberCode(1).put("title", h.getString("name")).put("pic", thumb(first(h))).put("Bpic", img(first(h)))
				.put("linkUrl", pageUrl("page", h.getString("id")));
	}

	/** The pictures of a room type (by idm) or of a hotel (by id). */
	private JSONObject imageList(Params p) throws JSONException {
		// Room idms are tried first, so an id present as both a room and a hotel resolves to the
		// room.
		JSONObject o = store.rooms.containsKey(p.get("id")) ? store.rooms.get(p.get("id")) : store.hotels.get(p.get("id"));
		if (o == null)
			return numberCode(0);
		JSONArray list = new JSONArray();
		for (int i = 0; i < o.getJSONArray("images").length(); i++)
			list.put(obj("imageURL", img(o.getJSONArray("images").getString(i))));
		return numberCode(1).put("imageList", list);
	}

	/** Nightly prices from today for 60 nights; a room with no price has none. */
	private JSONObject rates(Params p) throws JSONException {
		JSONObject r = store.rooms.get(p.get("houseType"));
		if (r == null)
			return numberCode(0);
		JSONArray list = new JSONArray();
		// The price check stops the loop at once for an unpriced room, giving an empty priceslist
		// rather than an error.
		for (int i = 0; i < 60 && !r.getString("price").isEmpty(); i++) {
			// Days count from the server's current date, so the 60 nights begin tonight and run
			// consecutively.
			LocalDate day = LocalDate.now().plusDays(i);
			list.put(obj("price", nightPrice(r, day), "date", day.toString()));
		}
		return numberCode(1).put("priceslist", list);
	}

	private JSONObject goods() throws JSONException {
		JSONArray types = new JSONArray();
		// Types and their goods come out in the order the store holds them, with no paging.
		for (int i = 0; i < store.goodsTypes.length(); i++) {
			JSONObject t = store.goodsTypes.getJSONObject(i);
			JSONArray list = new JSONArray();
			for (int j = 0; j < t.getJSONArray("goods").length(); j++) {
				JSONObject g = t.getJSONArray("goods").getJSONObject(j);
				// Big and small pictures come from one image number: .jpg for the big one, .png
				// for the small one.
				list.put(obj("bigPicUrl", img(g.getString("image")), "goodsId", g.getString("goodsId"), "goodsName", g.getString("name"),
						"introduce", g.getString("introduce"), "price", g.getString("price"), "smallPicUrl", thumb(g.getString("image"))));
			}
			types.put(obj("typeId", t.getString("typeId"), "type", t.getString("type"), "goodsList", list));
		}
		return numberCode(1).put("goodsTList", types);
	}

	// ---- orders and collection ----

	/** Books a room: 2 when the code is not the one last sent to that phone, 0 when the request is incomplete. */
	private JSONObject reserve(Params p) throws JSONException {
		// Checks run in a fixed order: date, then phone, room and price, then the code. takeCode
		// consumes a matching code, so it runs last to keep the code usable when the request fails
		// for another reason.
		String phone = p.get("cellPhone");
		JSONObject room = store.rooms.get(p.get("houseType"));
		LocalDate day;
		try {
			// targetDate uses the compact year-month-day form with no separators; an absent value
			// makes parse throw NullPointerException, which this catch also turns into 0.
			day = LocalDate.parse(p.get("targetDate"), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			return numberCode(0);
		}
		if (phone == null || room == null || room.getString("price").isEmpty())
			return numberCode(0);
		if (!takeCode(phone, p.get("verificationCode")))
			return numberCode(2);
		Order o = new Order();
		o.id = store.newId("o");
		// The order belongs to the account named by reservateLeCode when that lookup succeeds,
		// else to whoever store.user finds for the phone; when both fail it has no owner and
		// myOrders, orderInfo and deleteOrder never match it.
		o.user = store.user(p.get("reservateLeCode")) != null ? store.user(p.get("reservateLeCode")) : store.user(phone);
		o.phone = phone;
		o.name = p.get("name") == null ? "" : p.get("name");
		o.room = room.getString("idm");
		o.targetDate = day.toString();
		int nights = 1;
		try {
			// Zero or negative stays become one night; a missing or non-numeric value keeps the
			// default of 1.
			nights = Math.max(1, Integer.parseInt(p.get("lengthStay")));
		} catch (NumberFormatException e) {
			// lengthStay=null when the calendar had no prices: one night
		}
		o.nights = String.valueOf(nights);
		BigDecimal stay = BigDecimal.ZERO, serve = BigDecimal.ZERO;
		for (int i = 0; i < nights; i++)
			stay = stay.add(new BigDecimal(nightPrice(room, day.plusDays(i))));
		// goodsIds is underscore-separated, as in "3_7"; unknown ids are skipped, goods with an
		// empty price are listed at no charge, and a repeated id is added and charged twice.
		for (String id : p.get("goodsIds") == null ? new String[0] : p.get("goodsIds").split("_")) {
			JSONObject g = store.goods.get(id);
			if (g != null) {
				o.goods.add(g);
				if (!g.getString("price").isEmpty())
					serve = serve.add(new BigDecimal(g.getString("price")));
			}
		}
		o.stayPrice = stay.toPlainString();
		o.servePrice = serve.toPlainString();
		// The code the guest typed is kept on the order and shown back as verificationCode.
		o.code = p.get("verificationCode");
		// Every new order starts at status 1, "待确认" in STATUS.
		o.status = "1";
		o.presetTime = LocalDateTime.now().format(TIME);
		store.orders.add(o);
		return numberCode(1);
	}

	/**
	 * Listing needs a known user; orders are matched by identity with the stored User object.
	 */
	private JSONObject myOrders(Params p) throws JSONException {
		User u = store.user(p.get("cellPhone"));
		if (u == null)
			return numberCode(0);
		List<Order> list = new ArrayList<Order>();
		for (Order o : store.orders)
			if (o.user == u)
				list.add(0, o);
		JSONArray rows = new JSONArray();
		for (Order o : page(list, p))
			rows.put(orderFields(o).put("id", o.id).put("awiId", store.rooms.get(o.room).getString("hotel"))
					.put("patternOfPayment", "").put("name", o.name).put("cellphone", o.phone)
					.put("totalPrice", new BigDecimal(o.stayPrice).add(new BigDecimal(o.servePrice)).toPlainString()));
		return numberCode(1).put("ordersList", rows);
	}

	private JSONObject orderInfo(Params p) throws JSONException {
		// The owner is looked up from leCode here but from cellPhone in deleteOrder; either way
		// order() needs an exact owner match.
		Order o = order(p.get("orderId"), store.user(p.get("leCode")));
		if (o == null)
			return numberCode(0);
		JSONArray names = new JSONArray();
		for (JSONObject g : o.goods)
			names.put(g.getString("name"));
		// errorCode is put after orderFields and as an integer, since this screen casts it itself.
		return orderFields(o).put("errorCode", 1).put("goodsNameList", names).put("orderId", o.id)
				.put("nowPrice", o.stayPrice).put("servePrice", o.servePrice).put("reserveName", o.name)
				.put("reserveCellphoneNumber", o.phone);
	}

	private JSONObject deleteOrder(Params p) throws JSONException {
		Order o = order(p.get("id"), store.user(p.get("cellPhone")));
		// remove is tried only after an owned order was found; a failed removal reports 0.
		return textCode(o != null && store.orders.remove(o) ? "1" : "0");
	}

	/**
	 * A linear scan: id and owner must both match, and a null owner never matches, so ownerless
	 * orders cannot be fetched or deleted.
	 */
	private Order order(String id, User owner) {
		for (Order o : store.orders)
			if (o.id.equals(id) && owner != null && o.user == owner)
				return o;
		return null;
	}

	/** The fields getMyOrders rows and getOrdersInfo share. */
	private JSONObject orderFields(Order o) throws JSONException {
		// Assumes the order's room and its hotel are still in the store; each row shows the room's
		// current price, not the price paid.
		JSONObject r = store.rooms.get(o.room), h = store.hotels.get(r.getString("hotel"));
		return obj("wineshopName", h.getString("name"), "type", r.getString("name"), "imgUrl", img(first(h)),
				"address", h.getString("address"), "telephone", h.getString("telephone"), "lon", h.getString("lon"),
				"lat", h.getString("lat"), "price", r.getString("price"), "status", o.status,
				"statusName", STATUS[Integer.parseInt(o.status)], "verificationCode", o.code, "targetDate", o.targetDate,
				"lengthStay", o.nights, "presetTime", o.presetTime);
	}

	private JSONObject collect(Params p, boolean add) throws JSONException {
		User u = store.user(p.get("cellPhone"));
		String id = p.get("id");
		// Only existing hotel ids can be collected or uncollected; anything else, or an unknown
		// user, gives "0".
		if (u == null || !store.hotels.containsKey(id))
			return textCode("0");
		if (add)
			u.collected.add(id);
		else
			u.collected.remove(id);
		return textCode("1");
	}

	private JSONObject myCollect(Params p) throws JSONException {
		User u = store.user(p.get("cellPhone"));
		if (u == null)
			return numberCode(0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : u.collected)
			list.add(0, store.hotels.get(id));
		return numberCode(1).put("wineshopList", hotelRows(list, p, "name"));
	}

	// ---- accounts ----

	private JSONObject phoneFree(Params p) throws JSONException {
		String phone = p.get("cellPhone");
		// "0" means no phone was sent, "1" that no account has it, "2" that it is taken.
		return textCode(phone == null ? "0" : store.user(phone) == null ? "1" : "2");
	}

	/** Makes a random code for the phone; the log stands in for the SMS gateway. */
	private JSONObject sendCode(Params p) throws JSONException {
		String phone = p.get("cellPhone");
		if (phone == null)
			return textCode("0");
		// nextInt(1000000) yields 0..999999, and zero padding always gives six digits: 4217
		// becomes "004217".
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		// A new code replaces the previous one for the same phone, so only the latest code sent
		// can be used.
		store.codes.put(phone, code);
		System.out.println("[sms] verification code for " + phone + ": " + code);
		return textCode("1");
	}

	/** True when code is the one last sent to phone; a code works once. */
	private boolean takeCode(String phone, String code) {
		// Map.remove(key, value) deletes the entry only when phone currently maps to exactly this
		// code, so a wrong guess leaves the real code in place and a right one cannot be used
		// twice.
		return code != null && store.codes.remove(phone, code);
	}

	private JSONObject register(Params p) throws JSONException {
		String phone = p.get("cellPhone"), password = p.get("password");
		// These checks run before takeCode, so a duplicate phone or a missing password does not
		// use up the code.
		if (phone == null || password == null || store.user(phone) != null)
			return textCode("0");
		if (!takeCode(phone, p.get("verificationCode")))
			return textCode("2");
		User u = new User();
		u.leCode = store.newId("LC");
		u.phone = phone;
		u.password = password;
		// Phones longer than seven characters are masked as a default nickname: "12345678901"
		// becomes "123****8901"; shorter ones are used as they are.
		u.name = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
		store.users.add(u);
		return textCode("1");
	}

	private JSONObject login(Params p) throws JSONException {
		String phone = p.get("cellPhone");
		User u = store.user(phone);
		// The phone equality check refuses any user store.user returns whose phone is not exactly
		// the one sent.
		if (u == null || !u.phone.equals(phone) || !u.password.equals(p.get("password")))
			return textCode("2");
		// The leCode returned here is the key later calls send as leCode or leCodeOrCellPhone.
		return textCode("1").put("leCode", u.leCode);
	}

	/** 1 = changed; 2 = wrong code; 0 = unknown phone or no new password. */
	private JSONObject resetPassword(Params p) throws JSONException {
		String phone = p.get("cellPhone");
		User u = store.user(phone);
		// Unknown phone and missing password are checked before takeCode, so the code survives
		// those failures.
		if (u == null || !u.phone.equals(phone) || p.get("password") == null)
			return textCode("0");
		if (!takeCode(phone, p.get("verificationCode")))
			return textCode("2");
		u.password = p.get("password");
		return textCode("1");
	}

	private JSONObject profile(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		if (u == null)
			return textCode("0");
		// portrait goes through imageUrl, so an uploaded file name, a seeded number and no picture
		// each get their own URL form.
		return textCode("1").put("name", u.name).put("leCode", u.leCode).put("age", u.age).put("sex", u.sex).put("area", u.area)
				.put("personalizedSignature", u.signature).put("portrait", imageUrl(u.portrait));
	}

	/** Changes the fields the form sent; an empty one keeps its value. */
	private JSONObject saveProfile(Params p) throws JSONException {
		User u = store.user(p.get("leCode"));
		if (u == null)
			return textCode("0");
		// Each field is replaced only when the parameter is present; a missing one leaves the
		// stored value unchanged.
		u.name = p.get("name") != null ? p.get("name") : u.name;
		u.age = p.get("age") != null ? p.get("age") : u.age;
		u.sex = p.get("sex") != null ? p.get("sex") : u.sex;
		u.area = p.get("area") != null ? p.get("area") : u.area;
		u.signature = p.get("personalizedSignature") != null ? p.get("personalizedSignature") : u.signature;
		return textCode("1");
	}

	/** The avatar upload (a form POST): stores the Base64 image and gives the user a new portrait URL. */
	boolean upload(Params p) {
		User u = store.user(p.get("leCodeOrCellPhone"));
		byte[] image;
		try {
			// The MIME decoder accepts Base64 broken over lines; an absent image decodes as an
			// empty array, and malformed Base64 ends the upload with false.
			image = Base64.getMimeDecoder().decode(p.get("image") == null ? "" : p.get("image"));
		} catch (IllegalArgumentException e) {
			return false;
		}
		// The bytes must be a picture BackendServer.imageType recognises; the user check is made
		// only after decoding.
		if (u == null || BackendServer.imageType(image) == null)
			return false;
		// The stored suffix follows nameSuffix alone, not the detected image type; anything but
		// .png or .jpeg is stored as .jpg.
		String suffix = ".png".equals(p.get("nameSuffix")) || ".jpeg".equals(p.get("nameSuffix")) ? p.get("nameSuffix") : ".jpg";
		// The name carries a dot, which is how imageUrl tells an uploaded file from a seeded image
		// number.
		u.portrait = store.newImage() + suffix;
		store.images.put(u.portrait, image);
		return true;
	}

	private JSONObject feedback(Params p) throws JSONException {
		if (p.get("opinion") == null)
			return textCode("0");
		// The opinion is kept with whatever user key was sent; obj stores a missing key as "".
		store.feedback.add(obj("user", p.get("leCodeOrCellPhone"), "opinion", p.get("opinion"), "time", LocalDateTime.now().format(TIME)));
		return textCode("1");
	}

	/** 1 with the download when the app's version is older than the server's, 2 when it is the latest. */
	private JSONObject update(Params p) throws JSONException {
		String current = store.version.getString("name"), theirs = p.get("versionCode");
		if (theirs == null)
			return textCode("0");
		// Equal or newer versions get "2": "1.2" against "1.10" compares 2 with 10, so an app at
		// 1.2 is offered the 1.10 download.
		if (compareVersions(theirs, current) >= 0)
			return textCode("2");
		return textCode("1").put("downUrl", base + "/3H_Android/version/yicheng-" + current + ".apk")
				.put("updateInstructions", store.version.getString("instructions"));
	}

	private static int compareVersions(String a, String b) {
		// Dot-separated parts are compared left to right, with missing parts counted as 0, so
		// "1.2" equals "1.2.0".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int number(String s) {
		// Non-digits are dropped, so "3b" reads as 3 and "beta" as 0; keeping at most nine digits
		// keeps the value inside int range.
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 9 ? digits.substring(0, 9) : digits);
	}

	// ---- evaluations ----

	private JSONObject evaluate(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		String id = p.get("id");
		// The target may be a hotel or a food place; both share the id space evaluationsOf
		// searches.
		if (u == null || p.get("evaluateContent") == null || !store.hotels.containsKey(id) && !store.foods.containsKey(id))
			return textCode("0");
		Evaluation e = new Evaluation();
		e.id = store.newId("e");
		e.target = id;
		// The type is stored, but evaluations ignores it when listing.
		e.type = p.get("type");
		e.author = u;
		e.content = p.get("evaluateContent");
		e.time = LocalDateTime.now().format(TIME);
		store.evaluations.add(e);
		return textCode("1");
	}

	/** A place's evaluations, newest first, whatever type the posting screen sent. */
	private JSONObject evaluations(Params p) throws JSONException {
		JSONArray rows = new JSONArray();
		// Paging is applied to the newest-first list evaluationsOf builds.
		for (Evaluation e : page(evaluationsOf(p.get("id")), p))
			rows.put(obj("id", e.id, "nickname", e.author.name, "content", e.content, "portrait", imageUrl(e.author.portrait),
					"time", e.time, "lightenCount", "0"));
		return numberCode(1).put("evaluateList", rows);
	}

	/**
	 * Hotels and food places are both matched by target id alone, with newer evaluations inserted
	 * first.
	 */
	private List<Evaluation> evaluationsOf(String target) {
		List<Evaluation> list = new ArrayList<Evaluation>();
		for (Evaluation e : store.evaluations)
			if (e.target.equals(target))
				list.add(0, e);
		return list;
	}

	// ---- post bar ----

	/** Posts about the hotel and the others of its city: by distance to it (whetherCurrent 1) or newest first (2). */
	private JSONObject hotelPosts(Params p) throws JSONException {
		final JSONObject here = store.hotels.get(p.get("id"));
		if (here == null)
			return numberCode(0);
		List<Post> list = new ArrayList<Post>();
		// Every post's hotel must still exist, since its city is read to keep only posts from the
		// viewed hotel's city.
		for (Post post : store.posts)
			if (store.hotels.get(post.hotel).getString("city").equals(here.getString("city")))
				list.add(0, post);
		if (!"2".equals(p.get("whetherCurrent")))
			list.sort(Comparator.comparingDouble(post -> between(here, store.hotels.get(post.hotel))));
		// The viewer only decides isNotSomePraise; an unknown phone still gets the list.
		User viewer = store.user(p.get("cellPhone"));
		JSONArray rows = new JSONArray();
		for (Post post : page(list, p))
			rows.put(postFields(post, viewer).put("distance",
					String.format(Locale.ROOT, "%.1f", between(here, store.hotels.get(post.hotel)))));
		return numberCode(1).put("hotelTiebaList", rows);
	}

	private JSONObject postDetail(Params p) throws JSONException {
		Post post = store.post(p.get("id"));
		if (post == null)
			return numberCode(0);
		JSONArray rows = new JSONArray();
		// Replies are paged in the order they were added, oldest first, unlike the post lists.
		for (Reply r : page(post.replies, p))
			rows.put(obj("id", r.id, "uid", r.author.leCode, "receiverNickname", r.receiver == null ? "" : r.receiver.name,
					"pictures", imageUrl(r.author.portrait), "nickname", r.author.name, "message", r.message, "updatetime", r.time));
		// The integer errorCode is added on top of the shared post fields; the viewer here comes
		// from leCodeOrCellPhone.
		return postFields(post, store.user(p.get("leCodeOrCellPhone"))).put("errorCode", 1).put("tiebaMessageList", rows);
	}

	private JSONObject reply(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		Post post = store.post(p.get("id"));
		if (u == null || post == null || p.get("content") == null)
			return textCode("0");
		Reply r = new Reply();
		r.id = store.newId("c");
		r.post = post;
		r.author = u;
		// backleCode is optional; with no matching user the reply has no receiver and
		// receiverNickname is sent as "".
		r.receiver = store.user(p.get("backleCode"));
		r.message = p.get("content");
		r.time = LocalDateTime.now().format(TIME);
		post.replies.add(r);
		return textCode("1");
	}

	private JSONObject sendPost(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		if (u == null || !store.hotels.containsKey(p.get("id")) || p.get("tiebaMessage") == null)
			return textCode("0");
		Post post = new Post();
		post.id = store.newId("t");
		post.hotel = p.get("id");
		post.poster = u;
		post.title = p.get("title") == null ? "" : p.get("title");
		// typeName is always empty for new posts, and their image list is left as Post starts it.
		post.typeName = "";
		post.message = p.get("tiebaMessage");
		post.time = LocalDateTime.now().format(TIME);
		store.posts.add(post);
		return textCode("1");
	}

	private JSONObject deletePost(Params p) throws JSONException {
		Post post = store.post(p.get("tid"));
		User u = store.user(p.get("cellPhone"));
		// Short-circuiting means only the poster's own post is ever removed; any other case
		// reports "0".
		return textCode(post != null && u != null && post.poster == u && store.posts.remove(post) ? "1" : "0");
	}

	private JSONObject deleteReply(Params p) throws JSONException {
		User u = store.user(p.get("cellPhone"));
		// The method returns right after removing, so the loops never go on over a list that has
		// just changed.
		for (Post post : store.posts)
			for (Reply r : post.replies)
				if (r.id.equals(p.get("tcid")) && u != null && r.author == u)
					return textCode(post.replies.remove(r) ? "1" : "0");
		return textCode("0");
	}

	private JSONObject praise(Params p) throws JSONException {
		User u = store.user(p.get("cellPhone"));
		Post post = store.post(p.get("tid"));
		// type "1" praises and "2" withdraws the praise; any other value, an unknown user or an
		// unknown post gives "0".
		if (u == null || post == null || !"1".equals(p.get("type")) && !"2".equals(p.get("type")))
			return textCode("0");
		if (p.get("type").equals("1"))
			post.praised.add(u);
		else
			post.praised.remove(u);
		return textCode("1");
	}

	private JSONObject report(Params p) throws JSONException {
		User u = store.user(p.get("uid"));
		if (u == null || store.post(p.get("tid")) == null || p.get("reason") == null)
			return textCode("0");
		// tcid and byUid are optional and become "" through obj; the reporter is stored by leCode.
		store.reports.add(obj("reporter", u.leCode, "tid", p.get("tid"), "tcid", p.get("tcid"), "byUid", p.get("byUid"), "reason", p.get("reason")));
		// Logs the report just added, the last element of the list.
		System.out.println("[report] " + store.reports.get(store.reports.size() - 1));
		return textCode("1");
	}

	/** The posts the user has replied to, newest first. */
	private JSONObject repliedPosts(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		if (u == null)
			return numberCode(0);
		List<Post> list = new ArrayList<Post>();
		// contains keeps each post once; a post goes to the front when the user's first reply to
		// it is found, so the order follows post position in the store, not reply time.
		for (Post post : store.posts)
			for (Reply r : post.replies)
				if (r.author == u && !list.contains(post))
					list.add(0, post);
		JSONArray rows = new JSONArray();
		for (Post post : page(list, p))
			rows.put(postFields(post, u));
		return numberCode(1).put("hotelTiebaList", rows);
	}

	/** A user's profile and posts, newest first. */
	private JSONObject userPage(Params p) throws JSONException {
		User u = store.user(p.get("leCodeOrCellPhone"));
		if (u == null)
			return numberCode(0);
		List<Post> list = new ArrayList<Post>();
		for (Post post : store.posts)
			if (post.poster == u)
				list.add(0, post);
		JSONArray rows = new JSONArray();
		for (Post post : page(list, p))
			rows.put(postFields(post, null));
		// The background goes through imageUrl like the portrait, so an empty one is sent as "".
		return numberCode(1).put("backgroundPictureURL", imageUrl(u.background)).put("portrait", imageUrl(u.portrait))
				.put("nickname", u.name).put("sex", u.sex).put("age", u.age).put("area", u.area)
				.put("personalizedSignature", u.signature).put("tiebaList", rows);
	}

	/** A post as every post list and the detail read it; isNotSomePraise is for the viewer. */
	private JSONObject postFields(Post post, User viewer) throws JSONException {
		// Both lists are built from the same image names, so full and compressed entries pair up
		// by index.
		JSONArray full = new JSONArray(), small = new JSONArray();
		for (String n : post.images) {
			full.put(obj("imageURL", img(n)));
			small.put(obj("imageCompressURL", thumb(n)));
		}
		return obj("id", post.id, "title", post.title, "typeName", post.typeName, "imageList", full, "imageCompressList", small,
				"tiebaMessage", post.message, "wid", post.hotel, "wineshopName", store.hotels.get(post.hotel).getString("name"),
				"posterID", post.poster.leCode, "posterNickname", post.poster.name, "age", post.poster.age, "sex", post.poster.sex,
				"time", post.time, "totalResponses", String.valueOf(post.replies.size()),
				"somePraiseNumber", String.valueOf(post.praised.size()), "isNotSomePraise", post.praised.contains(viewer) ? "1" : "0",
				"postPictures", imageUrl(post.poster.portrait), "imageNumber", String.valueOf(post.images.size()));
	}

	// ---- helpers ----

	/** Web pages and images the server itself serves (see BackendServer). */
	private String pageUrl(String kind, String id) {
		// kind is "page" or "panorama"; BackendServer serves both paths through webPage.
		return base + "/3H_Android/" + kind + "/" + id + ".html";
	}

	private String img(String number) {
		// Seeded images are named by number and served as .jpg.
		return base + "/3H_Android/img/" + number + ".jpg";
	}

	/** The small form of an image: its own URL, so the app's cache (keyed on the last 17 characters) keeps both. */
	private String thumb(String number) {
		// Same number as img but ending in .png, so the two URLs differ in their final characters.
		return base + "/3H_Android/img/" + number + ".png";
	}

	/** A user's picture: a seeded number, an uploaded file name, or none. */
	private String imageUrl(String picture) {
		// Example: "" gives "", "ab12.png" gives the file URL as it is, and "12" gives the .jpg
		// URL for image 12.
		return picture.isEmpty() ? "" : picture.contains(".") ? base + "/3H_Android/img/" + picture : img(picture);
	}

	/** An HTML page for a hotel, food place or room type, or null. */
	String webPage(String kind, String id) throws JSONException {
		// Hotels are tried first, then food places, then room types; kind only changes the
		// heading, not which object is shown.
		JSONObject o = store.hotels.containsKey(id) ? store.hotels.get(id) : store.foods.containsKey(id) ? store.foods.get(id) : store.rooms.get(id);
		if (o == null)
			return null;
		// A room type has a "hotel" key, so its description and address come from its hotel, while
		// name and images stay the room's own.
		JSONObject owner = o.has("hotel") ? store.hotels.get(o.getString("hotel")) : o;
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(o.getString("name")).append("</title></head><body><h1>")
				.append(kind.equals("panorama") ? "全景 · " : "").append(o.getString("name")).append("</h1><p>")
				.append(owner.getString("desc")).append("</p><p>").append(owner.getString("address")).append("</p>");
		for (int i = 0; i < o.getJSONArray("images").length(); i++)
			html.append("<img src=\"").append(img(o.getJSONArray("images").getString(i))).append("\" width=\"100%\">");
		return html.append("</body></html>").toString();
	}

	private static String city(Params p) {
		// An absent cityMark means DEFAULT_CITY, so list and area calls without it all show the
		// same city.
		return p.get("cityMark") == null ? DEFAULT_CITY : p.get("cityMark");
	}

	private static String any(String choice) {
		// Maps absent and "0" to null, the form's way of saying no choice.
		return choice == null || choice.equals("0") ? null : choice;
	}

	private static String first(JSONObject o) throws JSONException {
		// The first image is the one used as the cover; an object with no images makes this throw.
		return o.getJSONArray("images").getString(0);
	}

	private static String lowestPrice(JSONObject h) throws JSONException {
		BigDecimal low = null;
		for (int i = 0; i < h.getJSONArray("rooms").length(); i++) {
			String price = h.getJSONArray("rooms").getJSONObject(i).getString("price");
			// BigDecimal compares by value, so "99.5" is lower than "100"; unpriced rooms are
			// skipped and an all-unpriced hotel gives "".
			if (!price.isEmpty() && (low == null || new BigDecimal(price).compareTo(low) < 0))
				low = new BigDecimal(price);
		}
		return low == null ? "" : low.toPlainString();
	}

	/** Friday and Saturday nights cost the weekend price. */
	private static String nightPrice(JSONObject room, LocalDate night) throws JSONException {
		// Only the night's own weekday counts, not the day of departure.
		boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
		return weekend ? room.getString("weekendPrice") : room.getString("price");
	}

	/** Metres from the request's lon/lat to the place, or null when the request gives no position. */
	private static Double metres(JSONObject place, Params p) {
		try {
			// parseDouble throws for a missing or non-numeric lon or lat, and the catch turns that
			// into null, meaning no position.
			return place == null ? null : metres(Double.parseDouble(p.get("lon")), Double.parseDouble(p.get("lat")),
					Double.parseDouble(place.getString("lon")), Double.parseDouble(place.getString("lat")));
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	/**
	 * Both places must hold lon and lat; a missing key becomes IllegalStateException, while a
	 * non-numeric value throws NumberFormatException.
	 */
	private static double between(JSONObject a, JSONObject b) {
		try {
			return metres(Double.parseDouble(a.getString("lon")), Double.parseDouble(a.getString("lat")),
					Double.parseDouble(b.getString("lon")), Double.parseDouble(b.getString("lat")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Great-circle distance in metres. */
	private static double metres(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula with an Earth radius of 6371000 m; two points 0.01 degrees of latitude
		// apart on one meridian come out at about 1112 m.
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static <T> List<T> page(List<T> all, Params p) {
		// p.page() counts from 1; the start is clamped to the list size, so with 25 rows page 3
		// gives rows 20..24 and page 4 an empty list.
		int from = Math.min(all.size(), (p.page() - 1) * PAGE);
		// subList returns a view backed by the list passed in, which is the live post.replies list
		// when a post's replies are paged.
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** errorCode as a screen's own task casts it: a JSON integer. */
	private static JSONObject numberCode(int code) throws JSONException {
		// Puts the int itself, so the JSON holds 1, not "1".
		return new JSONObject().put("errorCode", code);
	}

	/** errorCode as HttpHelper's callers compare it: a string. */
	private static JSONObject textCode(String code) throws JSONException {
		// Same key as numberCode but a JSON string, so "1" compares equal as text.
		return new JSONObject().put("errorCode", code);
	}

	/** An object from key/value pairs; null is sent as "" (the app must never see JSON null). */
	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		// Pairs alternate key and value, so the argument count must be even and each key a String;
		// a null value is stored as "".
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		return o;
	}
}
