package com.melravan.norrazo.view;

import android.graphics.Bitmap;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.image.ImageRequest.ImageResult;

/**
 * Turns a database bitmap into an image result for the loader, unless the request was cancelled.
 */
class PendingResponseListener implements WorkerBase.ResultListener {

	final ImageLoader2.PendingRequest pending;
    final ImageLoader2 loader;
    final String pageId;
	@Override
	public void onResult(int i, Object o) {
		if (pending.cancelled) {

		} else {
			Bitmap bitmap = (Bitmap) o;
			// A null bitmap is dropped, so waiting listeners get neither image nor error.
			if (bitmap != null) {
				ImageResult info = new ImageResult();
				info.bitmap = bitmap;
				info.width = bitmap.getWidth();
				info.height = bitmap.getHeight();
				loader.handleResponse("" + pageId, info);
			}
		}

	}

    PendingResponseListener(ImageLoader2.PendingRequest pendingrequest, ImageLoader2 imageLoader, String str) {
        pending = pendingrequest;
        loader = imageLoader;
        pageId = str;
    }

}
