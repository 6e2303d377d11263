/*
 * Sends a GET to the caller's URL, maps the reply body onto ReportWordResp, and hands the result
 * or a ParseError to the listeners, which are cleared after the first delivery.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.UnsupportedEncodingException;

/**
 * GET request that parses the reply into ReportWordResp with Gson.
 */
public class ReportWordRequest extends Request<ReportWordResp> {
    private Response.Listener<ReportWordResp> mListener;

    /** can be null */
    private Response.ErrorListener mErrorListener;

    public ReportWordRequest(String url, Response.Listener<ReportWordResp> listener,
            Response.ErrorListener errorListener) {
        // Volley's own error listener is passed as null; errors reach mErrorListener through the
        // overridden deliverError.
        super(Method.GET, url, null);

        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Response<ReportWordResp> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // Decode with the charset from the response headers; an unsupported name falls back to
            // the platform default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        Response<ReportWordResp> res = null;
        try {
            // Gson maps the whole body onto ReportWordResp; malformed JSON or a type mismatch
            // throws and becomes a ParseError below.
            res = Response.success((ReportWordResp) new Gson().fromJson(jsonString, ReportWordResp.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // The report carries this method's file and line, taken from frame zero, plus the
            // exception text and the raw body.
            StackTraceElement[] track = new Throwable().getStackTrace();
            AnalyticsHelper.trackErrorReport(track[0].getFileName() + ":" + track[0].getLineNumber(), e.toString()
                    + " json:" + jsonString, "error_report_view", "error_gson_exception");
            res = Response.error(new ParseError(e));
        } catch (Error e) {
            StackTraceElement[] track = new Throwable().getStackTrace();
            AnalyticsHelper.trackErrorReport(track[0].getFileName() + ":" + track[0].getLineNumber(), e.toString()
                    + " json:" + jsonString, "error_report_view", "error_gson_exception");
            res = Response.error(new ParseError(e));
        }

        return res;
    }


    @Override
    protected void deliverResponse(ReportWordResp response) {
        // free runs only when a listener was set; once it runs, any later deliverResponse or
        // deliverError on this request reaches nothing.
        if (mListener != null) {
            mListener.onResponse(response);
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
