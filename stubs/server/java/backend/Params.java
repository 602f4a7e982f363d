// Part of the stand-in for the app's HTTP backend (see BackendServer): reads a request's query or form body the way
// the app writes it (the method as the first token, then k=v pairs, some values percent-encoded, some raw).
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Params {

	/** The first token when it has no '=' (android.action?getFood&cityMark=...), else "". */
	final String method;
	private final Map<String, String> values = new HashMap<String, String>();

	Params(String raw) {
		String first = "";
		String[] tokens = raw == null ? new String[0] : raw.split("&");
		for (int i = 0; i < tokens.length; i++) {
			int eq = tokens[i].indexOf('=');
			if (eq < 0) {
				if (i == 0)
					first = decode(tokens[i]);
			} else {
				values.put(decode(tokens[i].substring(0, eq)), decode(tokens[i].substring(eq + 1)));
			}
		}
		method = first;
	}

	/** The value, or null when it is missing, "" or the text "null" (what the app sends for an absent value). */
	String get(String name) {
		String v = values.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	/** pageNum, counted from 1. */
	int page() {
		try {
			return Math.max(1, Integer.parseInt(get("pageNum")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** UTF-8 percent-decoding with '+' as a space; a malformed escape is kept as text. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && hi >= 0 && lo >= 0) {
				out.write(hi * 16 + lo);
				i += 2;
			} else if (c < 256) {
				out.write(c); // raw bytes of the request line arrive one char each
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
