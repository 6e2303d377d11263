/*
 * Sends a POST login request through the shared BasicRequestEx base and turns the reply body into
 * a PhoneResp with Gson. getHeaders supplies a fixed Referer and Cookie for every call.
 * parseNetworkResponse decodes the bytes using the response's declared charset, then parses them.
 * When parsing raises any Exception or Error, it reports the failure and the raw text to
 * AnalyticsHelper and gives Volley a ParseError, which reaches the error listener.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.net.login.PhoneResp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BasicRequestEx<PhoneResp>
{
    public LoginRequest(String url, Map<String, String> params,
                        Response.Listener<PhoneResp> listener,
                        Response.ErrorListener errorListener)
    {
        super(Method.POST, url, params, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A new map is built on each call, so only these two headers are returned; headers the
        // base class would supply are not merged in.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer","login.portal.example");
        headers.put("Cookie","UDBSESSIONID=YOUR_SESSION_ID; domain=login.portal.example; path=/;kkssid=YOUR_SESSION_ID; domain=login.portal.example; path=/");
        return headers;
    }
	@Override
	protected Response<PhoneResp> parseNetworkResponse(NetworkResponse response) {
		// Declared outside the try so that both catch blocks can append the decoded text to the
		// error report.
		String json = null;
        try
        {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            //不用上报charset解析错误
        } catch (UnsupportedEncodingException e)
        {
            // When the declared charset is unsupported, the bytes are decoded with the platform
            // default charset; per the note above, this case is not reported.
            json = new String(response.data);
        }

        try
        {
            // Catching Error as well as Exception means a failure such as a StackOverflowError
            // inside Gson also becomes a ParseError rather than escaping the network call.
            return Response.success(new Gson().fromJson(json, PhoneResp.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (Exception e) {
            // A Throwable created here has this method as frame 0, so sourceCodeInfo reads as this
            // file's name and line.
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
}
