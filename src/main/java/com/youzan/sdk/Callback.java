package com.youzan.sdk;

/**
 * SDK callback
 */
@SuppressWarnings("ALL")
public interface Callback {
    /**
     * Invoked once the user registration has been handled.
     */
    void onComplete();
}
