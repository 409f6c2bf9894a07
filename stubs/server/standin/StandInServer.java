// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The backend stand-in: answers GET <path>?json=<request> with a GBK-encoded JSON body computed from
 * the state in its {@link Store}. Request targets may be absolute (the app reaches it as an HTTP
 * proxy) or origin-form. Paths are matched exactly; files of the store are served under /files/;
 * anything else is 404.
 */
public class StandInServer {

	/** Answers one request; fills call's reply or throws a {@link Call.Failure}. */
	public interface Endpoint {
		void answer(Call call);
	}

	private static final String FILES = "/files/";

	private final HttpServer server;
	private final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<Object> apis = new ArrayList<Object>();
	private int open;
	private long lastClosed;

	private StandInServer(int port) throws IOException {
		// One class per area, each registering its own paths.
		apis.add(new AccountApi(this));
		apis.add(new CommentApi(this));
		apis.add(new ReferApi(this));
		apis.add(new ExchangeApi(this));
		apis.add(new MyApi(this));
		apis.add(new BookApi(this));
		apis.add(new WeikeApi(this));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on the port (0 = any free port). */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Whether no request has been open for the last millis milliseconds. */
	public synchronized boolean quietFor(long millis) {
		return open == 0 && System.currentTimeMillis() - lastClosed >= millis;
	}

	public Store store() {
		return store;
	}

	/** The registered area class of this type, for tests that look at its state. */
	public <T> T api(Class<T> type) {
		for (Object api : apis) {
			if (type.isInstance(api)) {
				return type.cast(api);
			}
		}
		return null;
	}

	/** The name or title of a book, weike, refer or exchange article by its id; null when none. */
	public String title(String id) {
		for (BookApi.Book book : api(BookApi.class).books) {
			if (book.id.equals(id)) {
				return book.name;
			}
		}
		WeikeApi.Weike weike = api(WeikeApi.class).weike(id);
		ReferApi.Article refer = api(ReferApi.class).article(id);
		ExchangeApi.Article exchange = api(ExchangeApi.class).findArticle(id);
		return weike != null ? weike.weikeName : refer != null ? refer.title : exchange != null ? exchange.title : null;
	}

	public void register(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	private void handle(HttpExchange exchange) throws IOException {
		synchronized (this) {
			open++;
		}
		try {
			String path = exchange.getRequestURI().getPath();
			Endpoint endpoint = endpoints.get(path);
			if (endpoint != null) {
				Call call = new Call(store, exchange);
				synchronized (store) {
					call.run(endpoint);
				}
				send(exchange, 200, "application/json;charset=GBK", call.body());
			} else if (path != null && path.startsWith(FILES) && store.file(path) != null) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", store.file(path));
			} else {
				send(exchange, 404, "text/plain", ("no such path: " + path).getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
			synchronized (this) {
				open--;
				lastClosed = System.currentTimeMillis();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Port from args[0] (default 8080); prints it and serves until killed. */
	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in backend listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
