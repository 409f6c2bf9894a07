/*
 * Runs HTTP GET requests one at a time on a single background thread and reports each outcome to a
 * listener. sendRequest puts a numbered request on a bounded queue and returns its token at once.
 * The worker started by start() takes requests in order, reads the body as GBK text, and calls
 * onResult or onFail with that token and the caller's id. start must be called before queued
 * requests are served.
 */
package jie.android.zjsx.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

public class HttpTransport {
	private static final String Tag = "eeeeee";

	/**
	 * This is the last token handed out; it is incremented before use, so the first request gets
	 * token 1 and the second gets 2.
	 */
	private int index = 0;

	private ArrayBlockingQueue<QueueData> requestQueue = null;
	private TransportRunnable transRunnable = null;

	public HttpTransport(OnHttpRequestListener listener) {
		// The queue holds 64 requests; when 64 are still waiting, add in sendRequest throws
		// IllegalStateException instead of blocking.
		requestQueue = new ArrayBlockingQueue<QueueData>(64);
		transRunnable = new TransportRunnable(requestQueue, listener);
	}

	public void start() {
		new Thread(transRunnable).start();
	}

	public void stop() {
		if (transRunnable != null) {
			transRunnable.stop();
		}
	}

	public int sendRequest(int id, String url) {
		QueueData qd = null;
		index++;
		qd = new QueueData(index, id, url);
		requestQueue.add(qd);
		return index;
	}

	protected class QueueData {
		public final int token;
		public final int id;
		public final String url;

		public QueueData(int token, int id, String url) {
			this.token = token;
			this.id = id;
			this.url = url;
		}
	}

	private class TransportRunnable implements Runnable {
		private final ArrayBlockingQueue<QueueData> queue;
		private final OnHttpRequestListener listener;
		private boolean stop = false;
		private String cookie = null;

		public TransportRunnable(ArrayBlockingQueue<QueueData> queue,
				OnHttpRequestListener listener) {
			this.queue = queue;
			this.listener = listener;
		}

		public synchronized void stop() {
			this.stop = true;
		}

		public final synchronized String getCookie() {
			return this.cookie;
		}

		protected synchronized void setCookie(String cookie) {
			this.cookie = cookie;
		}

		@Override
		public void run() {
			// The flag is checked only before each take, so stop takes effect after the current
			// request and is not seen while take is waiting.
			while (!stop) {
				try {
					QueueData qd = queue.take();
					transport(qd);
				} catch (InterruptedException e) {
					e.printStackTrace();
					stop = true;
				}
			}
		}

		private void transport(QueueData qd) {
			int token = qd.token;
			int id = qd.id;
			String request = qd.url;

			URL url = null;
			HttpURLConnection conn = null;
			String result = null;

			try {
				url = new URL(request);
				Log.d(Tag, "URL = " + url.getHost() + ":" + url.getPort()
						+ url.getPath());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000); // 连接超时为30秒
				conn.setReadTimeout(30000); // 读取超时为30秒
				conn.setRequestMethod("GET"); // 设置获取信息方式

				long duration = System.currentTimeMillis(); // 当前时间
				int ret = conn.getResponseCode();
				duration = System.currentTimeMillis() - duration; // 请求耗时
				Log.d(Tag, "duration = " + duration);
				if (ret == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "GBK")); // 读取服务器返回包的内容
					StringBuilder resultBuf = new StringBuilder();
					String temp = null;
					// readLine drops line breaks, so a body of several lines reaches the listener
					// joined into one line.
					while ((temp = in.readLine()) != null) {
						resultBuf.append(temp);
					}
					result = resultBuf.toString();
					Log.d(Tag, "response size = " + result.length());
					if (listener != null) {
						// Callbacks run on the worker thread, not on the thread that queued the
						// request.
						listener.onResult(token, id, result);
					} else {
						Log.d(Tag, "JSONLog listener is null.");
					}
				} else {
					// A non-200 reply reports the HTTP status itself, an IOException reports -1
					// and any other exception reports -2, so a listener can tell these cases
					// apart.
					if (listener != null) {
						listener.onFail(token, id, ret);
					}
				}
			} catch (IOException e) {
				Log.d(Tag, "IOException");
				e.printStackTrace();
				if (listener != null) {
					listener.onFail(token, id, -1);
				}
			} catch (Exception e) {
				Log.d(Tag, "Exception");
				e.printStackTrace();
				if (listener != null) {
					listener.onFail(token, id, -2);
				}
			}
		}

	}
}
