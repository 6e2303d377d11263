/*
 * Stand-in for a Volley toolbox class that the app was built against and no published Volley has:
 * an ImageLoader.ImageCache holding bitmaps in memory, least recently used first out, up to a size
 * in bytes.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;

public class ImageMemoryBasedCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	public ImageMemoryBasedCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/** ImageLoader keys an image by its size and scale prefixed to the URL: drops every size of it. */
	public void remove(String url) {
		for (String key : new ArrayList<String>(cache.snapshot().keySet())) {
			if (key.endsWith(url)) {
				cache.remove(key);
			}
		}
	}
}
