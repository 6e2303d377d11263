/*
 * Hands a Volley error to PageImageLoader.handleError under the page id fixed at construction, so
 * the batch waiting on that id gets the error.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {
    final PageImageLoader loader;
    final String requestId;
	@Override
	public void onErrorResponse(VolleyError error) {
		loader.handleError(this.requestId, error);
	}

    ImageErrorListener(PageImageLoader imageLoader, String str) {
        loader = imageLoader;
        requestId = str;
    }
}
