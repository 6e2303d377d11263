/*
 * Request base for responses shaped as an object with code, msg and data. The data object goes to
 * parseData; when it is absent, the code and message become an SdkException.
 */
package com.youzan.sdk.c.http;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.user.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataRequest<MODEL> extends TextRequest<MODEL> {
    private static final String USER_AGENT_HEADER2 = "User-agent";

    @Override
    protected void doRequest(final ResponseCallback<MODEL> callback, final boolean isPost) {
        // Puts the User-agent header again just before signing and sending, replacing any earlier
        // value under that key.
        addHeader(USER_AGENT_HEADER2, AppConfig.getInstance().userAgent);

        super.doRequest(callback, isPost);
    }

    @Override
    protected MODEL parseBody(final String body) throws SdkException, JSONException {
        final JSONObject json = new JSONObject(body);
        final int code = json.optInt("code");
        final String msg = json.optString("msg");
        final JSONObject data = json.optJSONObject("data");

        // Example: {"code":10500,"msg":"m"} with no data throws SdkException(10500, "m"). Missing
        // fields give code 0 and an empty message.
        if (data == null) {
            throw new SdkException(code, msg);
        }

        return parseData(data);
    }

    protected abstract MODEL parseData(JSONObject model) throws SdkException, JSONException;
}
