/*
 * Volley request, POST by default, that parses JSON into a caller-given class with Gson and keeps
 * its own copy of each response body in the request queue's cache. When the network later fails,
 * that copy can still answer. parseNetworkResponse stores the decoded text through save2Disk
 * before parsing it, and deliverError reads the stored entry back and runs it through
 * parseNetworkResponse again. Every cache access goes through mRequestQueue, which Volley sets
 * through setRequestQueue when the request is added to a queue.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CacheJsonRequest<T> extends Request<T> {

    private Response.Listener<T> mListener;
    /**
     * The cache helpers and both clearCache methods use this with no null check, so they throw a
     * NullPointerException until the request has been added to a queue.
     */
    private RequestQueue mRequestQueue;
    private Map<String, String> mParams;

    private Class<T> mClass;

    public CacheJsonRequest(Class<T> clazz, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Unlike BasicRequestEx, this passes the error listener to Volley, so super.deliverError
        // in deliverError reports to it.
        super(method, url, errorListener);
        mListener = listener;
        mClass = clazz;
    }

    public CacheJsonRequest(Class<T> clazz, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(clazz, Method.POST, url, listener, errorListener);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        // 缓存该记录
        save2Disk(json, response);

        // The body is stored before this parse runs, so text that fails to parse is cached as well
        // and fails again when deliverError reads it back.
        Gson gson = new Gson();
        Response<T> result;
        try {
            result = Response.success(gson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString() + " json:" + json, "error_report_view",
                    "error_gson_exception");

            result = Response.error(new ParseError(e));
        } catch (Error e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString() + " json:" + json, "error_report_view",
                    "error_gson_exception");

            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map falls back to Volley's default of no form body, and getKey then uses
        // the bare URL.
        if (mParams != null && mParams.size() > 0) {
            return mParams;
        }
        return super.getParams();
    }

    @Override
    protected void deliverResponse(T response) {
        // There is no null check here, so a null listener given to the constructor throws at
        // delivery.
        mListener.onResponse(response);
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
        return super.setRequestQueue(requestQueue);
    }

    public void clearCache() {
        Cache cache = mRequestQueue.getCache();
        cache.clear();
    }

    public void clearCache(String key) {
        Cache cache = mRequestQueue.getCache();
        cache.remove(key);
    }

    protected void save2Disk(String json, NetworkResponse response) {
        Cache.Entry findEntry = getFromDisk();
        String oldJson = getCachedJson();
        // The entry is written only when nothing is stored under the key or the text differs. When
        // deliverError re-parses the stored body, the two texts match and no write happens.
        if (findEntry == null || !json.equals(oldJson)) {
            Cache cache = mRequestQueue.getCache();
            Cache.Entry entry = new Cache.Entry();
            // The entry has no TTL or expiry set, and the bytes use the response header charset.
            try {
                entry.data = json.getBytes(HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                entry.data = json.getBytes();
            }
            entry.responseHeaders = response.headers;
            cache.put(getKey(), entry);
        }
    }

    private String getKey() {
        StringBuilder sb = new StringBuilder();
        // Example: URL u with params {a=1, b=23} gives key u123. Only the values are appended,
        // with no names and no separators, in the map's iteration order.
        sb.append(getUrl());
        Map<String, String> params = null;
        try {
            params = getParams();
        } catch (AuthFailureError e) {
            // If getParams throws, the key falls back to the bare URL.
            e.printStackTrace();
        }
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    protected Cache.Entry getFromDisk() {
        Cache cache = mRequestQueue.getCache();
        return cache.get(getKey());
    }

    private String getCachedJson() {
        Cache.Entry findEntry = getFromDisk();
        if (findEntry != null) {
            // The entry is wrapped in a NetworkResponse only to reuse its headers for the charset
            // lookup. An unsupported charset returns null, and save2Disk then rewrites the entry.
            NetworkResponse response = new NetworkResponse(findEntry.data, findEntry.responseHeaders);
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return json;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void deliverError(VolleyError error) {
        // On any error, a cached copy that parses is delivered as a success, and the original error
        // is then never reported.
        Cache.Entry entry = getFromDisk();
        if (entry != null) {
            Response<T> response = parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
            // A failed parse of the cached copy falls through to the original error.
            if (response != null && response.isSuccess()) {
                deliverResponse(response.result);
                return;
            }
        }
        super.deliverError(error);
    }
}
