/*
 * Result callback with no payload: success, or failure carrying an ApiError.
 */
package com.youzan.sdk.c.http;

/**
 * 提供给SDK内部调用接口使用，如UserAuth类中的registerUser(...).
 */
public interface ActionCallback {
    void onSuccess();

    void onError(final ApiError error);
}
