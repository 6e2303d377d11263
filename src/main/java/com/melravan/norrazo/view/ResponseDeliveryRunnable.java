package com.melravan.norrazo.view;

/**
 * Posts a later, non-immediate delivery of one container to a target.
 */
class ResponseDeliveryRunnable implements Runnable {
    final ImageLoader2.ImageListener target;
    final ImageLoader2.ImageContainer response;
	@Override
	public void run() {
		target.onImageReady(response, false);
	}

    ResponseDeliveryRunnable(ImageLoader2.ImageListener imagedeliverytarget, ImageLoader2.ImageContainer imagecontainer) {
        target = imagedeliverytarget;
        response = imagecontainer;
    }
}
