/*
 * Base for a single HTTP call. Callers chain setUrl and putParam, then call get or post. Both
 * first run addDefaultHeaders, a hook that subclasses extend. doRequest then signs every param
 * with the app id and secret from AppConfig, builds the URL and hands the work to a RequestTask
 * that runs off the main thread. The task writes the response headers and any error back into this
 * object, calls prepare and then the subclass's parseStream, and finally reports to the
 * ResponseCallback. The signed query goes into the URL for GET and becomes the body for POST.
 */
package com.youzan.sdk.c.http;

import android.text.TextUtils;

import com.youzan.sdk.Logger;
import com.youzan.sdk.SdkException;
import com.youzan.sdk.user.AppConfig;
import com.youzan.sdk.util.Signer;
import com.youzan.sdk.util.UrlResolver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest<MODEL> {
    private static final String USER_AGENT_HEADER = "User-agent";

    /**
     * Every value is stored as text. A later put with the same key replaces the earlier one. This
     * whole map is what Signer.sign turns into the query.
     */
    private final HashMap<String, String> params = new HashMap<>(15);
    /**
     * This live map is handed to HttpConnection, which sets each entry with a non-null key and
     * value as a request property.
     */
    private final HashMap<String, String> headers = new HashMap<>(5);

    /**
     * Filled by RequestTask after a 200 response, before prepare and parseStream run.
     */
    private Map<String, List<String>> responseHeaders;
    private String url;
    private String apiMethod;

    /**
     * Written on the background thread by RequestTask and read in onPostExecute. A non-null value
     * makes the task report this error instead of the result.
     */
    private ApiError error = null;

    ApiError getError() {
        return error;
    }

    void setError(final ApiError error) {
        this.error = error;
    }

    private String getApiMethod() {
        return apiMethod;
    }

    /**
     * Also stores the method as the "method" param, so it becomes part of the signed query.
     * buildUrl later resolves the endpoint from it when no explicit URL is set.
     */
    void setApiMethod(final String method) {
        params.put("method", method);
        this.apiMethod = method;
    }

    private String getUrl() {
        return url;
    }

    /**
     * An explicit URL takes precedence over the one resolved from the API method.
     */
    public ApiRequest<MODEL> setUrl(final String url) {
        this.url = url;
        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final boolean value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * Null keys are dropped. A null value is stored as the text "null", because String.valueOf of
     * a null reference yields that string.
     */
    public ApiRequest<MODEL> putParam(final String key, final String value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final int value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final double value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final float value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final long value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    public ApiRequest<MODEL> putParam(final String key, final short value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }

        return this;
    }

    /**
     * addDefaultHeaders must run before doRequest: JsonRequest uses it to set the API method,
     * which has to be in params before they are signed.
     */
    public void get(final ResponseCallback<MODEL> callback) {
        addDefaultHeaders();
        doRequest(callback, /* post */false);
    }

    public void post(final ResponseCallback<MODEL> callback) {
        addDefaultHeaders();
        doRequest(callback, /* post */true);
    }

    /**
     * Signing happens before URL building, so buildUrl can append the signed query for GET; for
     * POST the same query is passed to the task as the body. A URL error goes straight to the
     * callback and no task is started.
     */
    void doRequest(final ResponseCallback<MODEL> callback, final boolean isPost) {
        final String query = Signer.sign(params, AppConfig.getInstance().appId,
                AppConfig.getInstance().appSecret);

        final String url;
        try {
            url = buildUrl(query, isPost);
        } catch (SdkException e) {
            if (callback != null) {
                callback.onError(new ApiError(e.getCode(), e.getErrorMessage()));
            } else {
                Logger.warn("Http query callback is null");
            }
            return;
        }

        final RequestTask<MODEL> task = new RequestTask<>(this, callback, isPost);

        // RequestTask reads params[0] as the URL and params[1], when present, as the body.
        if (isPost) {
            task.execute(url, query);
        } else {
            task.execute(url);
        }
    }

    /**
     * Fails with 104 when no non-empty URL is found, and with 106 when an API method is set but
     * the app id or secret is missing. Requests with no API method skip the credential check.
     */
    private String buildUrl(final String query, final boolean isPost) throws SdkException {
        final String url;

        if (getUrl() != null) {
            url = getUrl();
        } else {
            url = UrlResolver.resolve(getApiMethod());
        }

        if (TextUtils.isEmpty(url)) {
            throw new SdkException(104, "url is empty");
        }

        if (!TextUtils.isEmpty(getApiMethod())
                && (TextUtils.isEmpty(AppConfig.getInstance().appId)
                || TextUtils.isEmpty(AppConfig.getInstance().appSecret))) {
            throw new SdkException(106,
                    "Query Youzan api without appId or appSecret");
        }

        final String requestUrl;
        if (!isPost && !TextUtils.isEmpty(query)) {
            requestUrl = url.contains("?") ? (url + "&" + query) : (url + "?" + query);
        } else {
            requestUrl = url;
        }

        return requestUrl;
    }

    protected abstract MODEL parseStream(InputStream inputStream) throws SdkException;

    /**
     * Hook run by RequestTask on the background thread after response headers are set and before
     * parseStream. An SdkException thrown here becomes the request's error.
     */
    protected void prepare() throws SdkException {
    }

    /**
     * A null userAgent is stored here, but HttpConnection.applyHeaders later skips it.
     */
    protected void addDefaultHeaders() {
        addHeader(USER_AGENT_HEADER, AppConfig.getInstance().userAgent);
    }

    protected void addHeader(final String key, final String value) {
        headers.put(key, value);
    }

    protected Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    void setResponseHeaders(final Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    HashMap<String, String> getHeaders() {
        return headers;
    }
}
