/*
 * Stand-in for a Volley toolbox class that the app was built against and no published Volley has:
 * an ImageLoader.ImageCache that keeps no bitmaps, so every image is fetched through the queue.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class NoImageCache implements ImageLoader.ImageCache {

	@Override
	public Bitmap getBitmap(String url) {
		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
	}
}
