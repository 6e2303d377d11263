/*
 * GETs two lists of integer ids, ipIgnored and channelIgnored, with the app's User-Agent and
 * returns them in a PressShieldInfo. It extends CacheJsonRequest but replaces parsing with
 * parseJson, which uses org.json. It also replaces delivery so that the listeners it keeps itself
 * are called once and then cleared. parseJson returns a filled object only for status 200; for any
 * other status, or when any step fails, it returns null, and that null is delivered as a
 * successful response.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.ThreadUtils;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPressShieldRequest extends CacheJsonRequest<QueryPressShieldRequest.PressShieldInfo>
{
    private Response.Listener<PressShieldInfo> mListener;
    private Response.ErrorListener mErrorListener;

    public QueryPressShieldRequest(String url,
                                   Response.Listener<PressShieldInfo> listener,
                                   Response.ErrorListener errorListener) {
        // The listeners are passed to the base class too, but delivery uses the fields below
        // because deliverResponse and deliverError are overridden without calling super.
        super(PressShieldInfo.class, Method.GET, url, listener, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A new map is built on each call, so only User-Agent is sent and any base headers are
        // dropped.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", GlobalConfig.getUserAgent());
        return headers;
    }
    @Override
    protected Response<PressShieldInfo> parseNetworkResponse(NetworkResponse response) {
        // Declared outside the try so that both catch blocks can append the decoded text.
        String json = null;
        try
        {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            //不用上报charset解析错误
        } catch (UnsupportedEncodingException e)
        {
            json = new String(response.data);
        }
        try
        {
            // parseJson catches its own Exceptions and returns null, so a malformed body usually
            // becomes a successful null here rather than a ParseError.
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
    protected void deliverResponse(PressShieldInfo response)
    {
        // The listener must handle a null result. After one delivery, free() clears both
        // listeners, so later calls do nothing.
        if (mListener != null)
        {
            mListener.onResponse(response);
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // This is the same one-time rule as for responses; an error after a successful delivery is
        // ignored.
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

    private PressShieldInfo parseJson(String json){
        JSONObject response;
        // Stays null unless status is 200. This is how non-200 replies reach the listener.
        PressShieldInfo mPressShieldInfo = null;
        try {
            response = new JSONObject(json);
            int status = response.getInt("status");
            if (status == 200){
                // Created before data is read, so a failure partway through leaves it partly
                // filled until the catch discards it.
                mPressShieldInfo = new PressShieldInfo();
                JSONObject data = response.getJSONObject("data");
                // Both ipIgnored and channelIgnored must be present. A missing key throws, and the
                // whole result becomes null.
                JSONArray jsonArrayPressShieldListIP = data.getJSONArray("ipIgnored");
                int length = jsonArrayPressShieldListIP.length();
                for (int i = 0; i< length; i++){
                    // Each element goes through getInt, and duplicates are kept. For example,
                    // "ipIgnored":[3,7,3] gives [3, 7, 3], and a non-numeric element discards
                    // everything.
                    int tempId = jsonArrayPressShieldListIP.getInt(i);
                    mPressShieldInfo.mPressShieldListIP.add(tempId);
                }
                ThreadUtils.sleep(1500);
                JSONArray jsonArrayPressShieldListChannel = data.getJSONArray("channelIgnored");
                length = jsonArrayPressShieldListChannel.length();
                for (int i = 0; i<length; i++){
                    int tempId = jsonArrayPressShieldListChannel.getInt(i);
                    mPressShieldInfo.mPressShieldListChannel.add(tempId);
                }
            }
        }catch (Exception e) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            StringBuilder sourceCodeInfo = new StringBuilder();
            sourceCodeInfo.append(stackTraceElements[0].getFileName());
            sourceCodeInfo.append(":");
            sourceCodeInfo.append(stackTraceElements[0].getLineNumber());

            String errortype = "error_db_key_dict";
            // Only the logger receives the raw text here; the analytics report carries just the
            // exception text, under labels different from the outer catch's.
            String errorMsg = e.toString();
            Logger.dialog(errorMsg + " json:" + json);
            AnalyticsHelper.trackErrorReport(sourceCodeInfo.toString(), errorMsg, "error_report_db", errortype);
            // Clearing the partly filled object means callers get either both complete lists or
            // null, never half a result.
            mPressShieldInfo = null;
        }
        return mPressShieldInfo;
    }

    public static class PressShieldInfo{
        /**
         * Both lists start empty, so a 200 reply with empty arrays yields two empty lists rather
         * than null.
         */
        public ArrayList<Integer> mPressShieldListIP = new ArrayList<Integer>(0);
        public ArrayList<Integer> mPressShieldListChannel = new ArrayList<Integer>(0);
    }
}
