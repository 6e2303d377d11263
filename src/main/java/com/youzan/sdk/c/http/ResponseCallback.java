/*
 * Typed result callback: receives the parsed model on success, or an ApiError.
 */
package com.youzan.sdk.c.http;

public interface ResponseCallback<MODEL> {
    void onSuccess(MODEL model);

    void onError(ApiError errorMsg);
}
