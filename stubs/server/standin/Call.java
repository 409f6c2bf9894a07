// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * One request: the app's request object (the `json` query parameter) and the reply being built,
 * which always carries `resultCode` (0 = success) and `message`.
 */
public class Call {

	/** Ends a call with a non-zero resultCode and its message. */
	public static class Failure extends RuntimeException {
		public final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern SERVER_SRC = Pattern.compile("src=\"(/[^\"]*)\"");

	private final Store store;
	private final String base;
	private final JsonObject request;
	private final JsonObject reply = new JsonObject();

	Call(Store store, HttpExchange exchange) {
		this.store = store;
		URI uri = exchange.getRequestURI();
		if (uri.getHost() != null) {
			base = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
		} else {
			base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		}
		request = parse(uri.getRawQuery());
		reply.addProperty("resultCode", 0);
		reply.addProperty("message", "成功");
	}

	private static JsonObject parse(String query) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("json=")) {
					try {
						JsonElement json = JsonParser.parseString(URLDecoder.decode(pair.substring(5), "UTF-8"));
						if (json.isJsonObject()) {
							return json.getAsJsonObject();
						}
					} catch (UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return new JsonObject();
	}

	void run(StandInServer.Endpoint endpoint) {
		try {
			endpoint.answer(this);
		} catch (Failure f) {
			for (String key : new ArrayList<String>(reply.keySet())) {
				reply.remove(key);
			}
			reply.addProperty("resultCode", f.code);
			reply.addProperty("message", f.getMessage());
		}
	}

	byte[] body() {
		try {
			return gson.toJson(reply).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The request's value as a string, null when absent. */
	public String str(String key) {
		JsonElement value = request.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The request's value as JSON (e.g. a list), null when absent. */
	public JsonElement json(String key) {
		return request.get(key);
	}

	/** The request's value as an int, 0 when absent or not a number. */
	public int integer(String key) {
		try {
			String value = str(key);
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user of the request's token; −3 when it is unknown, −5 when it outlived the token lifetime. */
	public Store.User user() {
		return store.userOfToken(str("token"));
	}

	/** An absolute URL for a path of this server, on the host the request was addressed to. */
	public String url(String path) {
		return path == null || path.startsWith("http") ? path : base + path;
	}

	/** The HTML with each src that is a path of this server made an absolute URL, as url() does. */
	public String urls(String html) {
		Matcher m = SERVER_SRC.matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement("src=\"" + url(m.group(1)) + "\""));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Adds a reply field; the value is turned into JSON by Gson (field names are the keys). */
	public void put(String key, Object value) {
		reply.add(key, gson.toJsonTree(value));
	}

	/** The page the request's pageNo (1-based) and pageSize ask for; never null. */
	public <T> List<T> page(List<T> all) {
		return page(all, integer("pageNo"), integer("pageSize"));
	}

	/** The given page of the list (1-based); a pageSize below 1 means all of it. */
	public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
		if (pageSize < 1) {
			return new ArrayList<T>(all);
		}
		int from = (Math.max(pageNo, 1) - 1) * pageSize;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}
}
