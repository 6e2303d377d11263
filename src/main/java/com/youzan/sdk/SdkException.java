/*
 * Checked SDK error holding a message and an integer code; the message-only constructor leaves the
 * code at 0.
 */
package com.youzan.sdk;

/**
 * SDK exception.
 */
@SuppressWarnings("unused")
public final class SdkException extends Exception {

    private int code;
    private final String message;

    public SdkException(int code, String message) {
        super(message);
        this.message = message;
        this.code = code;
    }

    public SdkException(String message) {
        super(message);
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return this.message;
    }
}
