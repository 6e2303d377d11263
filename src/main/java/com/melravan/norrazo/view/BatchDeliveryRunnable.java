/*
 * Runs on the main thread once PageImageLoader posts it. It delivers every batch gathered in the
 * loader's batchedResponses map, not only the batch it was built with: each waiting container gets
 * the bitmap and size through onImageReady, or the batch error through onError.
 */
package com.melravan.norrazo.view;

import android.util.Log;

import com.android.volley.VolleyError;

class BatchDeliveryRunnable implements Runnable {
    final PageImageLoader loader;
    final PageImageLoader.BatchedRequest batch;

	@Override
	public void run() {
		for (final PageImageLoader.BatchedRequest batchedRequest : loader.batchedResponses
				.values()) {
			for (final PageImageLoader.ImageContainer container : batchedRequest.containers) {
				if (container.listener == null) {
					// Nothing to deliver to; only log it
					Log.v("ImageDatabaseLoader",
							"ImageDatabaseLoader.batchResponse(...).new Runnable() {...}.run()  =   num:"
							+ new Throwable().getStackTrace()[0].getLineNumber()
							+ "  pageid:" + container.pageId);
					continue;
				}
				// A batch carries an error only when handleError queued it; handleResponse fills
				// the bitmap fields instead.
				VolleyError error = batchedRequest.getError();
				if (error == null) {
					container.bitmap = batchedRequest.bitmap;
					container.width = batchedRequest.width;
					container.height = batchedRequest.height;
					container.listener.onImageReady(container, false);
				} else {
					container.listener.onError(batchedRequest.getError());
				}
			}
		}
		// All batches are delivered
		loader.batchedResponses.clear();
		// Resetting this lets the next enqueueBatch post a new runnable; until then, newly queued
		// batches join this pass.
		loader.batchRunnable = null;
	}

    BatchDeliveryRunnable(PageImageLoader imageLoader, PageImageLoader.BatchedRequest batchedrequest2) {
        loader = imageLoader;
        batch = batchedrequest2;
    }
}
