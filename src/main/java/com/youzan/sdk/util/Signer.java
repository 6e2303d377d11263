package com.youzan.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.youzan.sdk.Logger;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters. The parameters, plus "app_id" and "timestamp" (seconds), are sorted by
 * name; "sign" is the lower-case hex HMAC-SHA256, keyed with the app secret, of every name and
 * value run together in that order, e.g. "app_idA1methodkdt.item.gettimestamp1460000000".
 * Without an app id there is no "app_id", without a secret no "sign".
 */
public final class Signer {
    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return the signed parameters as a URL-encoded query without a leading "?", for a GET URL or
     * a POST form body
     */
    public static String sign(HashMap<String, String> params, String appId, String appSecret) {
        final TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is both signed and sent as "", so the two always agree.
            sorted.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        if (!TextUtils.isEmpty(appId)) {
            // Put after the caller's parameters, so it replaces any "app_id" the caller passed;
            // "timestamp" does the same below.
            sorted.put("app_id", appId);
        }
        // In seconds, e.g. 1460000000123 ms becomes 1460000000.
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        final StringBuilder text = new StringBuilder();
        final StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : sorted.entrySet()) {
            // TreeMap orders names by String.compareTo, so upper case sorts before lower case: "Z"
            // comes before "a".
            text.append(param.getKey()).append(param.getValue());
            // The signed text holds raw values and the query holds encoded ones; the server must
            // decode before it verifies.
            append(query, param.getKey(), param.getValue());
        }
        if (!TextUtils.isEmpty(appSecret)) {
            // "sign" goes last and is not part of the signed text.
            append(query, "sign", hmac(appSecret, text.toString()));
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        // Uri.encode leaves only letters, digits and "_-!.~'()*" as they are, so a space becomes
        // %20 and never '+'.
        query.append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    private static String hmac(String secret, String text) {
        try {
            final Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), ALGORITHM));
            final StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(UTF8))) {
                // Masking with 0xff turns each byte into two hex digits, e.g. -1 becomes "ff"; 32
                // bytes give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // every Java platform has HmacSHA256
            Logger.error(e);
            // On failure no usable signature comes back; an empty "sign" is sent.
            return "";
        }
    }
}
