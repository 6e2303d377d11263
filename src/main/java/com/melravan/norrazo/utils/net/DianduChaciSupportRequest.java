/*
 * GET request that asks one endpoint about a given book id and decodes the JSON reply into
 * DianduChaciSupportInfo with Gson. The URL is built in a static helper before the BasicRequestEx
 * constructor runs. Headers and listener delivery, which calls each listener once, come from
 * BasicRequestEx. If parsing throws any Exception or Error, the raw JSON is sent to the analytics
 * error report and the listener receives a ParseError.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.StrUtil;

import java.io.UnsupportedEncodingException;

public class DianduChaciSupportRequest extends BasicRequestEx<DianduChaciSupportRequest.DianduChaciSupportInfo> {

    private static final String URL = "http://books.example/api/book/pointWordStatus.do";

    public DianduChaciSupportRequest(int bookId, Response.Listener<DianduChaciSupportInfo> listener, Response.ErrorListener errorListener) {
        // getUrl has to be static because arguments to the super constructor cannot call instance
        // methods.
        super(Method.GET, getUrl(bookId), listener, errorListener);
    }

    /**
     * With bookId 42, this adds a parameter named bookId with the value 42 to the base URL.
     */
    private static String getUrl(int bookId) {
        return StrUtil.addUrlParam(URL, "bookId", String.valueOf(bookId));
    }

    @Override
    protected Response<DianduChaciSupportInfo> parseNetworkResponse(NetworkResponse response) {
        String json;

        try {
            // The decoding falls back to the platform default charset when the charset in the
            // header is not supported.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Response<DianduChaciSupportInfo> result;
        try {
            Gson gson = new Gson();
            result = Response.success((DianduChaciSupportInfo) gson.fromJson(json, DianduChaciSupportInfo.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            // Element 0 is this method's own frame, so the report points at this catch block.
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

    /**
     * Gson fills these fields by name: status and message at the top level, and an int named st
     * inside the nested data object.
     */
    public class DianduChaciSupportInfo {
        public int status;
        public String message;
        public Data data;

        public class Data {
            public int st;
        }
    }

}
