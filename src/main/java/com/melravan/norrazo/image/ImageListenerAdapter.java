/*
 * Relays Volley ImageLoader results to the owning ImageRequestHolder's current callback.
 */
package com.melravan.norrazo.image;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

// Forwards ImageLoader results to the holder's callback
class ImageListenerAdapter implements ImageLoader.ImageListener {
	final ImageRequestHolder owner;
	ImageListenerAdapter(ImageRequestHolder owner) {
		this.owner = owner;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		owner.callback.onFailed(error.toString());
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Replies without a bitmap, such as Volley's immediate reply before loading finishes, are
		// dropped, so onLoaded fires only once a bitmap exists.
		if (response.getBitmap() != null) {
			owner.callback.onLoaded();
		}
	}
}
