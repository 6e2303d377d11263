/*
 * Volley GET request that decodes a JSON body into BookInfoResp with Gson and hands the result to
 * listeners that are called once. parseNetworkResponse runs on a Volley worker thread. If decoding
 * fails there, the raw JSON goes to the analytics error report and the failure becomes a
 * ParseError. deliverResponse and deliverError then call the matching listener and clear both.
 * Only a User-Agent header is sent.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BookInfoRequest extends Request<BookInfoResp> {

    private Response.Listener<BookInfoResp> mListener;
    private Response.ErrorListener mErrorListener;

    public BookInfoRequest(String url, Response.Listener<BookInfoResp> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", GlobalConfig.getUserAgent());
        return headers;
    }

    @Override
    protected Response<BookInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset comes from the Content-Type header. If the JVM does not support it, the
            // bytes are decoded with the platform default charset instead.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Response<BookInfoResp> result;
        try {
            Gson gson = new Gson();
            result = Response.success((BookInfoResp) gson.fromJson(json, BookInfoResp.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Element 0 of a new Throwable's stack trace is this method itself, so the report
            // names this file and the line where the Throwable is created.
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
    protected void deliverResponse(BookInfoResp response) {
        if (mListener != null) {
            mListener.onResponse(response);
            // Both listeners are cleared after the first delivery, so a second delivery for this
            // request is dropped without notice.
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            free();
        }
    }

    private void free() {
        mListener = null;
        mErrorListener = null;
    }

}
