/*
 * Fetches notification counts through BasicRequestEx's three-argument constructor and parses the
 * body into NotificationCountsResp with Gson. The body is decoded with the response's declared
 * charset, falling back to the platform default. Any Exception or Error raised while parsing is
 * sent to AnalyticsHelper together with the raw text and then turned into a Volley ParseError.
 * Callers therefore see malformed replies through their error listener and not as a crash.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.UnsupportedEncodingException;

public class NotificationCountsRequest extends BasicRequestEx<NotificationCountsResp>
{
    public NotificationCountsRequest(String url,
                                    Response.Listener<NotificationCountsResp> listener,
                                    Response.ErrorListener errorListener)
    {
        super(url, listener, errorListener);
    }

	@Override
	protected Response<NotificationCountsResp> parseNetworkResponse(NetworkResponse response) {
		// Both branches of the try assign it, so it is always set before the catch blocks below
		// read it.
		String json;
        try
        {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e)
        {
            json = new String(response.data);
        }
        try
        {
            // The cache metadata comes from the response headers, so Volley's caching of this
            // reply follows what the server sends.
            return Response.success(new Gson().fromJson(json, NotificationCountsResp.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (Exception e) {
            // A Throwable created here has this method as frame 0, so the report points at this
            // file and line.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String sourceCodeInfo = stackTraceElements[0].getFileName() + ":" + stackTraceElements[0].getLineNumber();
            String errortype = "error_gson_exception";
            String errorMsg = e.toString() + " json:" + json;

            AnalyticsHelper.trackErrorReport(sourceCodeInfo, errorMsg, "error_report_view", errortype);
            return Response.error(new ParseError(e));
        }catch (Error error) {
            // This is the same reporting as the Exception branch, applied to Errors so that they
            // also end as a ParseError.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String sourceCodeInfo = stackTraceElements[0].getFileName() + ":" + stackTraceElements[0].getLineNumber();
            String errortype = "error_gson_exception";
            String errorMsg = error.toString() + " json:" + json;

            AnalyticsHelper.trackErrorReport(sourceCodeInfo, errorMsg, "error_report_view", errortype);
            return Response.error(new ParseError(error));
        }
	}
}
