package com.melravan.norrazo.utils;

public class ThreadUtils {

	/** Sleeps the calling thread; an interrupt ends the sleep early and stays set on the thread. */
	public static void sleep(int millis) {
		try {
			// A negative value throws IllegalArgumentException, which is not caught here.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
