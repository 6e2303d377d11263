/*
 * Holder filled by RegisterRequest and read by RegisterCallback.handleRegister.
 */
package com.youzan.sdk.user;

final class RegisterResult {
    public String cookies;
    public String youzanUserId;
}
