package com.youzan.sdk.c.http;

import org.json.JSONObject;

/**
 * An error handed to ResponseCallback and ActionCallback: a code (0 when none is known) and a
 * message.
 */
public final class ApiError {
    private final int code;
    private final String message;

    public ApiError(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public ApiError(final String message) {
        // A code of 0 means no code is known.
        this(0, message);
    }

    /**
     * Reads an "error_response" object: {"code": 40001, "msg": "..."}.
     */
    public ApiError(final JSONObject errorResponse) {
        // A missing or non-numeric "code" gives 0 and a missing "msg" gives "", so the object is
        // always built.
        this(errorResponse.optInt("code"), errorResponse.optString("msg"));
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
