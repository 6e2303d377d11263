/*
 * Posts the given form parameters to the caller's URL through BasicRequestEx and maps the JSON
 * reply onto UpdateUserInfoResp with Gson. Decoding uses the header charset, and any failure while
 * mapping is reported to analytics and returned as a ParseError.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UpdateUserInfoRequest extends BasicRequestEx<UpdateUserInfoResp> {


    public UpdateUserInfoRequest(String url, Map<String, String> params,
                                 Response.Listener<UpdateUserInfoResp> listener,
                                 Response.ErrorListener errorListener) {
        // The params map and both listeners are handed to BasicRequestEx; this class does not
        // override delivery, so the inherited handling applies.
        super(Method.POST, url, params, listener, errorListener);
    }


    @Override
    protected Response<UpdateUserInfoResp> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // Decode with the charset from the response headers; an unsupported name falls back to
            // the platform default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        Response<UpdateUserInfoResp> res = null;
        try {
            // The body is mapped straight to UpdateUserInfoResp with Gson; a malformed body becomes a
            // ParseError.
            res = Response.success((UpdateUserInfoResp) new Gson().fromJson(jsonString, UpdateUserInfoResp.class), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Frame zero of a fresh Throwable is this method, so the report gives this file and
            // line plus the exception and the raw body.
            StackTraceElement[] track = new Throwable().getStackTrace();
            AnalyticsHelper.trackErrorReport(track[0].getFileName() + ":" + track[0].getLineNumber(),
                    e.toString() + " json:" + jsonString, "error_report_view", "error_gson_exception");
            res = Response.error(new ParseError(e));
        } catch (Error e) {
            StackTraceElement[] track = new Throwable().getStackTrace();
            AnalyticsHelper.trackErrorReport(track[0].getFileName() + ":" + track[0].getLineNumber(),
                    e.toString() + " json:" + jsonString, "error_report_view", "error_gson_exception");
            res = Response.error(new ParseError(e));
        }

        return res;
    }
}
