package com.melravan.norrazo.utils.net;

/**
 * Gson bean of the servers' common reply envelope: {status, message, data}. Status 200 means
 * success; subclasses add their own data.
 */
public class Resp {
    /**
     * The status stays 0 when the JSON lacks it, so a missing status never reads as 200.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
