/*
 * Sends each packet as an HTTP GET with its request JSON in the query, keeps the packet under a
 * local id until the reply arrives, then parses the body into that packet. It reports success,
 * parse failure or HTTP failure to a single listener. setHostAddress must come before sendPacket,
 * because the host is the URL prefix.
 */
package jie.android.zjsx.json;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.util.Log;

import jie.android.zjsx.http.HttpTransport;
import jie.android.zjsx.http.OnHttpRequestListener;

/**
 * Sends packets as GET <host><method>?json=<request> over HttpTransport and hands the parsed reply
 * to the listener, on the transport's worker thread.
 */
public class JSONTransport {
	private static final String Tag = JSONTransport.class.getSimpleName();

	private final OnJSONPacketListener listener;
	private final HttpTransport transport;
	/**
	 * A concurrent map, because sendPacket adds entries while the HTTP callbacks remove them.
	 */
	private final Map<Integer, JSONPacket> packets = new ConcurrentHashMap<Integer, JSONPacket>();
	private int id = 0;
	private volatile String hostAddress = null;

	private final OnHttpRequestListener httpListener = new OnHttpRequestListener() {

		@Override
		public void onResult(int token, int id, String message) {
			JSONPacket packet = packets.remove(id);
			try {
				// Parses into the same packet object that was sent, so the caller reads the reply
				// with getResponse on the object it passed in.
				packet.parseResponse(message);
			} catch (Exception e) {
				Log.d(Tag, "parse failed - " + packet.getMethod());
				// On a parse failure only onException fires, not onResult, and the packet has
				// already been removed from the map.
				listener.onException(token, e, packet);
				return;
			}
			listener.onResult(token, packet);
		}

		@Override
		public void onFail(int token, int id, int ret) {
			listener.onFail(token, ret, packets.remove(id));
		}
	};

	public JSONTransport(OnJSONPacketListener listener) {
		this.listener = listener;
		this.transport = new HttpTransport(httpListener);
	}

	public void start() {
		transport.start();
	}

	public void stop() {
		transport.stop();
	}

	public void setHostAddress(String address) {
		this.hostAddress = address;
	}

	/**
	 * Returns the transport's token, which the listener's callbacks carry back.
	 */
	public synchronized int sendPacket(JSONPacket packet) {
		id++;
		// Registered before the request goes out, so a fast reply still finds its packet.
		packets.put(id, packet);
		String url;
		try {
			// For example, a request {"token":"t"} becomes ?json=%7B%22token%22%3A%22t%22%7D after
			// UTF-8 form encoding.
			url = hostAddress + packet.getMethod() + "?json=" + URLEncoder.encode(packet.toRequestJson(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return transport.sendRequest(id, url);
	}
}
