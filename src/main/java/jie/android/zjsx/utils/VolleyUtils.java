/*
 * Lazily creates, on the first call to instance, one process-wide holder of a request queue and an
 * image loader; later calls return the same holder and ignore their context.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app, with images cached in memory.
 */
public class VolleyUtils {

	private static VolleyUtils instance = null;

	private final ImageLoader imageLoader;

	private VolleyUtils(Context context) {
		// The application context keeps the queue from holding on to the caller's Activity.
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		// The default sizeOf counts entries, so the cache keeps up to 32 bitmaps and evicts the
		// least recently used first.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyUtils instance(Context context) {
		if (instance == null) {
			instance = new VolleyUtils(context);
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
