/*
 * Performs one HTTP or HTTPS exchange for a fixed URL. openStream (GET) or openStreamWithBody
 * (POST) goes through connect. connect opens the connection with a 15 s connect timeout and an 8 s
 * read timeout, sets the caller's headers, and for POST adds the method, a form content type and a
 * UTF-8 body. Only a 200 status yields the body stream, and the header fields are recorded first
 * for getResponseHeaders. The connection is kept in a field so disconnect can release it once the
 * caller has read the stream.
 */
package com.youzan.sdk.c.http;

import android.net.Uri;
import android.text.TextUtils;

import com.youzan.sdk.Logger;
import com.youzan.sdk.SdkException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

final class HttpConnection {
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final String CHARSET_KEY = "charset";
    private static final String IDENTITY_ENCODING = "identity";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String POST_METHOD = "POST";
    private static final String USER_AGENT_KEY = "User-agent";
    private static final String UTF8_CHARSET = "utf-8";
    private static final int CONNECT_TIMEOUT_MS = 15_000/*15s*/;
    private static final int READ_TIMEOUT_MS = 8_000/*8s*/;

    /**
     * Set by connect and cleared by disconnect, so a second disconnect does nothing.
     */
    private HttpURLConnection connection = null;
    private Map<String, List<String>> responseHeaders = null;
    private final String url;

    public HttpConnection(final String url) {
        this.url = url;
    }

    /**
     * Returns false when the stream or body is null or writing fails. A failure is only logged, so
     * connect still goes on to read the response code. Closing the buffered wrapper also closes
     * the connection's output stream.
     */
    private boolean writeBody(final OutputStream stream, final String body) {
        BufferedOutputStream bos = null;

        boolean hasWritten = false;
        try {
            if (stream != null && body != null) {
                bos = new BufferedOutputStream(stream);
                bos.write(body.getBytes(UTF8_CHARSET));
                bos.flush();
                hasWritten = true;
            }
        } catch (Exception e) {
            Logger.error("Put Params To OutputStream Failed");
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return hasWritten;
    }

    /**
     * Also sets timeouts, the same values that connect applies through setTimeouts.
     */
    private void configurePost(final HttpURLConnection conn) {
        // Runs before connect(), because HttpURLConnection rejects output and method settings once
        // it is connected. A failure is logged, and the request continues with whatever settings
        // took effect.
        if (conn != null) {
            try {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setRequestMethod(POST_METHOD);
            } catch (ProtocolException e) {
                Logger.error("Init Http Connection parameter failed, But Not Worry");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after applyHeaders, so for POST these values replace any caller header with the same
     * name.
     */
    private void setRequestHeaders(final HttpURLConnection conn) {
        try {
            conn.setRequestProperty(ACCEPT_ENCODING_HEADER, IDENTITY_ENCODING);
            conn.setRequestProperty(CONTENT_TYPE_HEADER, FORM_CONTENT_TYPE);
            conn.setRequestProperty(CHARSET_KEY, UTF8_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyHeaders(final HttpURLConnection conn,
                              final HashMap<String, String> headers) {
        if (conn == null || headers == null) return;

        final Set<Entry<String, String>> headerSet = headers.entrySet();

        for (Entry<String, String> entry : headerSet) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();

            // Entries with a null key or value are skipped; for example, a null User-agent never
            // reaches the connection.
            if (key != null && value != null) {
                conn.setRequestProperty(key.toString(), value.toString());
            }
        }
    }

    public InputStream openStream(final HashMap<String, String> headers)
            throws SdkException, IOException {
        // A null or empty URL stops here with code 104, before any connection is made.
        if (TextUtils.isEmpty(getUrl())) {
            throw new SdkException(104,
                    "Http Query Stopped With Null URL");
        }

        return connect(/* post */false, /* body*/null, headers);
    }

    public InputStream openStreamWithBody(final String requestBody, final HashMap<String, String> headers)
            throws SdkException, IOException {
        if (TextUtils.isEmpty(getUrl())) {
            throw new SdkException(104,
                    "Http Query Stopped With Null URL");
        }

        return connect(/* post */true, requestBody, headers);
    }

    private void setTimeouts(final HttpURLConnection conn) {
        if (conn != null) {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
        }
    }

    private String getUrl() {
        return url;
    }

    /**
     * Order matters: caller headers and POST settings are applied, then connect() runs, then the
     * body is written, and getResponseCode completes the exchange.
     */
    private InputStream connect(final boolean isPost, final String body,
                                final HashMap<String, String> headers)
            throws SdkException, IOException {
        if (getUrl() == null) {
            throw new SdkException(104, "Url Is Null");
        }

        final URL url = new URL(getUrl());
        // new URL above throws MalformedURLException for a protocol that has no handler. Any
        // scheme other than http or https, such as ftp, is rejected below.
        final String scheme = Uri.parse(getUrl()).getScheme();

        if (HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
            // HTTPS requests get the same timeouts as plain HTTP.
            connection = (HttpsURLConnection) url.openConnection();
            setTimeouts(connection);
        } else if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) url.openConnection();
            setTimeouts(connection);
        } else {
            // This SdkException is built without an explicit code.
            throw new SdkException("The scheme of [" + scheme + "] is not support ");
        }

        applyHeaders(connection, headers);

        // GET requests keep the connection's default method and content headers.
        if (isPost) {
            configurePost(connection);
            setRequestHeaders(connection);
        }

        Logger.info("http start connection");
        connection.connect();

        if (isPost) {
            // Writing after connect() is allowed because configurePost set doOutput.
            writeBody(connection.getOutputStream(), body);
        }

        final int code = connection.getResponseCode();

        // Any status other than 200, for example 201, 204 or 500, becomes error 103, and the body
        // is not returned.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new SdkException(103,
                    "Connection Failed With Code " + code);
        }
        // Headers are recorded only on success, so getResponseHeaders stays null after a failed
        // connect.
        setResponseHeaders(connection.getHeaderFields());

        return connection.getInputStream();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    private void setResponseHeaders(final Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    /**
     * RequestTask calls this in a finally block after parsing, so the stream has been read before
     * the connection is released.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
