package com.melravan.norrazo.view;

/**
 * Posts a later, non-immediate delivery of one container to a target.
 */
class ResponseDeliveryRunnable implements Runnable {
    final ImageDeliveryTarget target;
    final ImageLoader2.ImageContainer response;
	@Override
	public void run() {
		target.deliver(response, false);
	}

    ResponseDeliveryRunnable(ImageDeliveryTarget imagedeliverytarget, ImageLoader2.ImageContainer imagecontainer) {
        target = imagedeliverytarget;
        response = imagecontainer;
    }
}
