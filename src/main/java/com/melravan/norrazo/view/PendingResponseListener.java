/*
 * Receives a bitmap from the database worker for a PendingRequest. Unless that request was
 * cancelled, it wraps the bitmap and the bitmap's own width and height into an ImageResult and
 * passes it to PageImageLoader.handleResponse.
 */
package com.melravan.norrazo.view;

import android.graphics.Bitmap;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.image.ImageRequest.ImageResult;

class PendingResponseListener implements WorkerBase.ResultListener {

	final PageImageLoader.PendingRequest pending;
    final PageImageLoader loader;
    final String pageId;
	@Override
	public void onResult(int i, Object o) {
		if (pending.cancelled) {

		} else {
			Bitmap bitmap = (Bitmap) o;
			// A null bitmap passes nothing on, so the batch stays in flight.
			if (bitmap != null) {
				ImageResult info = new ImageResult();
				info.bitmap = bitmap;
				info.width = bitmap.getWidth();
				info.height = bitmap.getHeight();
				loader.handleResponse("" + pageId, info);
			}
		}

	}

    PendingResponseListener(PageImageLoader.PendingRequest pendingrequest, PageImageLoader imageLoader, String str) {
        pending = pendingrequest;
        loader = imageLoader;
        pageId = str;
    }

}
