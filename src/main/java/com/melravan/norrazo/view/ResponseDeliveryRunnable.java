/*
 * Calls onImageReady on a stored listener with a stored container and isImmediate false, so a
 * single delivery can be posted to run later.
 */
package com.melravan.norrazo.view;

class ResponseDeliveryRunnable implements Runnable {
    final PageImageLoader.ImageListener target;
    final PageImageLoader.ImageContainer response;
	@Override
	public void run() {
		target.onImageReady(response, false);
	}

    ResponseDeliveryRunnable(PageImageLoader.ImageListener imagedeliverytarget, PageImageLoader.ImageContainer imagecontainer) {
        target = imagedeliverytarget;
        response = imagecontainer;
    }
}
