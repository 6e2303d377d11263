/*
 * GETs a level value with the app's User-Agent and reduces the JSON reply to a single Integer.
 * parseNetworkResponse decodes the bytes and passes them to parseJson, which reads data.st only
 * when status is 200 and otherwise returns 0. Problems inside parseJson are logged and reported
 * there and also yield 0, so a bad body usually reaches the listener as 0 rather than as an error.
 * The listeners are cleared after the first delivery.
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
import com.melravan.norrazo.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PressLevelRequest extends Request<Integer>
{
    private Response.Listener<Integer> mListener;
    private Response.ErrorListener mErrorListener;

    public PressLevelRequest(String url, Response.Listener<Integer> listener,
                             Response.ErrorListener errorListener) {
        // A null error listener is passed to the base class; errors reach the caller only through
        // the overridden deliverError and mErrorListener.
        super(Method.GET, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A new map is built on each call, so User-Agent is the only header sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", GlobalConfig.getUserAgent());
        return headers;
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // Kept outside the try so that the catch blocks can include the text in their reports.
        String json = null;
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
            new Gson();
            // Because parseJson catches its own Exceptions, a malformed body normally arrives here
            // as a successful 0 rather than a ParseError. The catches below see only what
            // parseJson lets through, such as an Error.
            return Response.success(parseJson(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (Exception e) {
            // Frame 0 of a new Throwable is this method, so the report names this file and line.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String sourceCodeInfo = stackTraceElements[0].getFileName() + ":" + stackTraceElements[0].getLineNumber();
            String errortype = "error_gson_exception";
            String errorMsg = e.toString() + " json:" + json;

            AnalyticsHelper.trackErrorReport(sourceCodeInfo, errorMsg, "error_report_view", errortype);
            return Response.error(new ParseError(e));
        }catch (Error error) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String sourceCodeInfo = stackTraceElements[0].getFileName() + ":" + stackTraceElements[0].getLineNumber();
            String errortype = "error_gson_exception";
            String errorMsg = error.toString() + " json:" + json;

            AnalyticsHelper.trackErrorReport(sourceCodeInfo, errorMsg, "error_report_view", errortype);
            return Response.error(new ParseError(error));
        }
    }

    @Override
    protected void deliverResponse(Integer response)
    {
        // A null or already freed listener drops the value; after one delivery both listeners are
        // cleared.
        if (mListener != null)
        {
            mListener.onResponse(response);
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // After free(), a later error is ignored, as is an error for a request built with a null
        // error listener.
        if (mErrorListener != null)
        {
            mErrorListener.onErrorResponse(error);
            free();
        }
    }

    private void free() {
        mListener = null;
        mErrorListener = null;
    }

    private int parseJson(String json){
        JSONObject response;
        // This 0 is returned for any status other than 200 and whenever parsing fails. For
        // example, {"status":500} yields 0, and {"status":200,"data":{"st":3}} yields 3.
        int pressLevel = 0;
        try {
            response = new JSONObject(json);
            // getInt throws when status is missing or not numeric, which sends control to the
            // catch and leaves 0.
            int status = response.getInt("status");
            if (status == 200){
                // For a 200 reply, a missing data object or st key also throws and gives 0.
                JSONObject data = response.getJSONObject("data");
                pressLevel = data.getInt("st");
            }
        }catch (Exception e) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            StringBuilder sourceCodeInfo = new StringBuilder();
            sourceCodeInfo.append(stackTraceElements[0].getFileName());
            sourceCodeInfo.append(":");
            sourceCodeInfo.append(stackTraceElements[0].getLineNumber());

            // These labels differ from the outer catch's, so failures inside parseJson are filed
            // separately in the reports.
            String errortype = "error_db_key_dict";
            String errorMsg = e.toString();
            // Only the logger receives the raw text here; the analytics report carries just the
            // exception text.
            Logger.dialog(errorMsg + " json:" + json);
            AnalyticsHelper.trackErrorReport(sourceCodeInfo.toString(), errorMsg, "error_report_db", errortype);
        }
        return pressLevel;
    }

}
