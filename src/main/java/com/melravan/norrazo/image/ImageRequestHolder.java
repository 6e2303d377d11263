/*
 * Tracks one image request at a time. load stores the URL, loader and callback, then refreshImage
 * starts the request through the loader and hands it an ImageListenerAdapter that reports back
 * through callback. A new URL cancels the previous request, while the same URL keeps it running.
 */
package com.melravan.norrazo.image;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

public class ImageRequestHolder{
	public interface Callback {
		void onLoaded();
		void onFailed(String err);
	}
	
	private ImageLoader loader;
	private ImageLoader.ImageContainer container;
	private String url;
	
	long timeoutMillis = 0;
	int slot = 0;
	Callback callback;

	public ImageRequestHolder(Context ctx, int slotIndex, long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		this.slot = slotIndex;
	}
	

	public void load(String url, ImageLoader loader, Callback cb) {
		this.url = url;
		this.loader = loader;
		this.callback = cb;
		this.refreshImage();
	}
	
	void refreshImage() {
		if (TextUtils.isEmpty(this.url)) {
			if (container != null) {
				container.cancelRequest();
				container = null;
			}
			return;
		} else {
			// When the URL matches the running request, that request is kept rather than
			// restarted, so it is not reported twice.
			if (container != null && container.getRequestUrl() != null) {
				if (container.getRequestUrl().equals(this.url))
					return;
				container.cancelRequest();
				
			}
			this.container = this.loader.get(this.url, new ImageListenerAdapter(ImageRequestHolder.this));
		}
	}
}
