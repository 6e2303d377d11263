/*
 * Fetches a word's details with a GET request and turns the JSON reply into a
 * WordDeatilNetworkInfo that holds the basic word data and a list of explanations. Volley calls
 * parseNetworkResponse, which decodes the bytes and hands the text to parseJson. deliverResponse
 * or deliverError then pass the outcome to the stored listeners and drop them through free.
 * Failures inside parseJson are logged and reported but return null rather than throwing, so they
 * reach the listener as a success with a null result.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.dict.db.Explanation;
import com.melravan.norrazo.dict.db.Meaning;
import com.melravan.norrazo.dict.db.WordResult;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryWordDetailRequest extends Request<QueryWordDetailRequest.WordDeatilNetworkInfo> {
    /**
     * Result pair: BasicsWordInfo carries the headword and its pronunciation fields, and
     * WordResult carries the explanations grouped by part of speech.
     */
    public static class WordDeatilNetworkInfo {
        public BasicsWordInfo mBasicsWordInfo;
        public WordResult mECDictInfo;
    }

    private Response.Listener<WordDeatilNetworkInfo> mListener;

    /** can be null */
    private Response.ErrorListener mErrorListener;

    public QueryWordDetailRequest(String url, Response.Listener<WordDeatilNetworkInfo> listener,
            Response.ErrorListener errorListener) {
        // Volley's own error listener is passed as null, so errors reach mErrorListener only
        // through the overridden deliverError.
        super(Method.GET, url, null);

        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Response<WordDeatilNetworkInfo> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // Decode with the charset named in the response headers; an unsupported name falls
            // back to the platform default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        Response<WordDeatilNetworkInfo> res = null;
        try {
            res = Response.success(parseJson(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Frame zero of a fresh Throwable is this method, so the report names this file and
            // line, along with the exception and the raw JSON.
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

    private WordDeatilNetworkInfo parseJson(String jsonString) {
        WordDeatilNetworkInfo ret = null;

        try {
            JSONObject nodeLevel1 = new JSONObject(jsonString);
            // Only status 200 builds a result; any other status leaves ret null. A missing status
            // key throws and is handled in the catch below.
            int status = nodeLevel1.getInt("status");
            if (status == 200) {
                ret = new WordDeatilNetworkInfo();
                JSONObject nodeLevel2 = nodeLevel1.getJSONObject("data");

                ret.mBasicsWordInfo = new BasicsWordInfo();
                ret.mBasicsWordInfo.word = nodeLevel2.getString("word");
                ret.mBasicsWordInfo.ukPhonetic = nodeLevel2.getString("evo");
                ret.mBasicsWordInfo.usPhonetic = nodeLevel2.getString("avo");
                ret.mBasicsWordInfo.ext = nodeLevel2.getString("sampleExt");

                ret.mECDictInfo = new WordResult();
                ret.mECDictInfo.explanations = new ArrayList<Explanation>();

                // The ext value is read as text and parsed a second time as a JSON array. Each
                // element needs an is array of meanings and a p part of speech.
                JSONArray ja = new JSONArray(nodeLevel2.getString("ext"));
                int length = ja.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject explanation = ja.getJSONObject(i);
                    // An element without is gets logged and reported, then skipped, so the rest of
                    // the list still parses.
                    if (!explanation.has("is")) {
                        Logger.logError("json error : no \"is\" 。 word:" + ret.mECDictInfo.word);
                        AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer", "errer_key_1",
                                "json error : no \"is\" 。  word:" + ret.mECDictInfo.word);
                        continue;
                    }
                    JSONArray interpretationArray = explanation.getJSONArray("is");
                    int length2 = interpretationArray.length();
                    // An empty is array is skipped without a log, so no Explanation with zero
                    // meanings is ever added.
                    if (length2 == 0) {
                        continue;
                    }

                    Explanation explanationTemp = new Explanation();
                    explanationTemp.partOfSpeech = explanation.getString("p");
                    explanationTemp.meanings = new ArrayList<Meaning>();
                    for (int j = 0; j < length2; ++j) {
                        Meaning interpretationTemp = new Meaning();

                        JSONObject interpretation = interpretationArray.getJSONObject(j);
                        interpretationTemp.text = interpretation.getString("i");
                        interpretationTemp.examples = new ArrayList<String>();
                        // Example sentences under s are optional; without them examples stays an
                        // empty list, not null.
                        if (interpretation.has("s")) {
                            JSONArray examplesArray = interpretation.getJSONArray("s");
                            int length3 = examplesArray.length();
                            for (int k = 0; k < length3; ++k) {
                                String exampleTemp = examplesArray.getString(k);
                                interpretationTemp.examples.add(exampleTemp);
                            }
                        }
                        explanationTemp.meanings.add(interpretationTemp);
                    }

                    ret.mECDictInfo.explanations.add(explanationTemp);

                }
            }
        } catch (Exception e) {
            // Any missing required key or malformed JSON lands here: the partly built result is
            // discarded and null is returned, which parseNetworkResponse wraps as a success.
            StackTraceElement[] track = new Throwable().getStackTrace();
            String fileLine = track[0].getFileName() + ":" + track[0].getLineNumber();
            String errorMessage = e.toString();
            Logger.logError(errorMessage + " json:" + jsonString);
            AnalyticsHelper.trackErrorReport(fileLine, errorMessage, "error_report_db", "error_db_key_dict");
            ret = null;
        }

        return ret;
    }

    @Override
    protected void deliverResponse(WordDeatilNetworkInfo response) {
        // free runs only when a listener was set; after it runs both listeners are null, so any
        // later delivery on this request reaches nothing.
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

    /**
     * Releases both callbacks once one outcome has been delivered, so the request no longer holds
     * references to them.
     */
    private void free() {
        mListener = null;
        mErrorListener = null;
    }
}
