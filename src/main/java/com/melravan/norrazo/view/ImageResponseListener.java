/*
 * Passes a finished image result to PageImageLoader.handleResponse under the page id fixed at
 * construction.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.melravan.norrazo.image.ImageRequest.ImageResult;

class ImageResponseListener implements Response.Listener {
    final PageImageLoader loader;
    final String requestId;
	@Override
	public void onResponse(Object response) {
		// The raw listener type hands over an Object; the cast assumes the request produced an
		// ImageResult and throws otherwise.
		deliverImage((ImageResult) response);
	}

	public void deliverImage(ImageResult bitmap) {
		loader.handleResponse(requestId, bitmap);
	}

    ImageResponseListener(PageImageLoader imageLoader, String str) {
        loader = imageLoader;
        requestId = str;
    }
}
