/*
 * Runs one ApiRequest on an AsyncTask. doInBackground opens the connection, stores the response
 * headers, calls prepare and parseStream, and records any failure as the request's error.
 * onPostExecute then runs on the main thread and calls the callback's onSuccess or onError.
 */
package com.youzan.sdk.c.http;

import android.os.AsyncTask;

import com.youzan.sdk.Logger;
import com.youzan.sdk.SdkException;

import java.io.InputStream;

final class RequestTask<MODEL> extends AsyncTask<String, String, MODEL> {
    private final ApiRequest<MODEL> request;
    private final ResponseCallback<MODEL> callback;
    private final boolean isPost;

    RequestTask(final ApiRequest<MODEL> request,
                final ResponseCallback<MODEL> callback,
                final boolean isPost) {
        this.request = request;
        this.callback = callback;
        this.isPost = isPost;
    }

    @Override
    protected void onPostExecute(MODEL result) {
        Logger.info("http query finished");
        if (callback != null) {
            if (request.getError() == null) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new ApiError(101,
                            "Http query Raw Response Is Null"));
                }
            } else {
                callback.onError(request.getError());
            }
        } else {
            Logger.warn("response callback is null");
        }
    }

    @Override
    protected MODEL doInBackground(final String... params) {
        Logger.info("http query is on background");
        MODEL result = null;

        // With no params nothing is fetched and no error is set, so onPostExecute reports 101.
        if (params != null && params.length > 0) {
            final HttpConnection connection = new HttpConnection(
                    params[0] /* url */);

            try {
                // params[1] is the signed query that ApiRequest.doRequest passes as the POST body.
                final String requestBody = params.length > 1 ? params[1] : null;
                Logger.info("start http query");
                final InputStream responseStream;

                if (isPost) {
                    responseStream = connection.openStreamWithBody(requestBody, request.getHeaders());
                } else {
                    responseStream = connection.openStream(request.getHeaders());
                }

                Logger.info("get http stream");
                if (responseStream != null) {
                    request.setResponseHeaders(connection.getResponseHeaders());
                    request.prepare();
                    result = request.parseStream(responseStream);
                }
            } catch (SdkException sdkException) {
                // An SdkException keeps its own code, such as 103 for a non-200 status or 104 for
                // an empty URL.
                request.setError(new ApiError(sdkException.getCode(), sdkException.getErrorMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("UNKNOWN ERROR, CHECK LOGCAT INFO TO JUDGE");
                // Any other exception, such as an IOException from the network, becomes code 100
                // unless an error was already recorded.
                if (request.getError() == null) {
                    request.setError(new ApiError(100, "UNKNOWN ERROR"));
                }
            } finally {
                // Runs after parseStream has read and closed the stream, or after a failure.
                connection.disconnect();
            }
        }

        return result;
    }
}
