/*
 * get or post call addDefaultHeaders before doRequest. That puts the subclass's method name into
 * the signed params, and the name also selects the endpoint in buildUrl when no URL is set.
 */
package com.youzan.sdk.c.http;

import com.youzan.sdk.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles bodies with a "response" or "error_response" object and sets the API method from
 * getApiMethod.
 */
public abstract class JsonRequest<MODEL> extends TextRequest<MODEL> {
    @Override
    protected void addDefaultHeaders() {
        super.addDefaultHeaders();
        // This getApiMethod is the abstract method declared below, not ApiRequest's private getter
        // of the same name. setApiMethod is what copies the subclass's name into the base class.
        setApiMethod(getApiMethod());
    }

    @Override
    protected MODEL parseBody(final String body) throws SdkException, JSONException {
        if (body == null) {
            throw new SdkException("json string is null");
        }

        // A body that is not a JSON object throws JSONException, which TextRequest reports as
        // "Json parse error".
        final JSONObject json = new JSONObject(body);
        final JSONObject errorCause = json.optJSONObject("error_response");
        final JSONObject responseJson = json.optJSONObject("response");

        // error_response is checked first, so a body holding both objects is treated as an error.
        if (errorCause != null) {
            final ApiError error = new ApiError(errorCause);
            throw new SdkException(error.getCode(), error.getErrorMessage());
        }

        if (responseJson == null) {
            throw new SdkException("unsupport json framework");
        }

        return parseJson(responseJson);
    }

    protected abstract MODEL parseJson(JSONObject model) throws SdkException, JSONException;

    protected abstract String getApiMethod();
}
