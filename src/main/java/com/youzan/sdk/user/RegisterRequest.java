/*
 * Registration request. It builds a RegisterResult from the data object's youzan_user_id and from
 * cookies that Tracker derives from the response headers.
 */
package com.youzan.sdk.user;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.c.http.DataRequest;
import com.youzan.sdk.internal.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterRequest extends DataRequest<RegisterResult> {
    @Override
    protected RegisterResult parseData(JSONObject model) throws SdkException, JSONException {
        return parseUser(model);
    }

    protected RegisterResult parseUser(JSONObject model) throws SdkException, JSONException {
        final RegisterResult userBean = new RegisterResult();
        // RequestTask sets the response headers before parseStream runs, so they are available
        // here.
        userBean.cookies = Tracker.buildCookies(getResponseHeaders());
        userBean.youzanUserId = model.optString("youzan_user_id");

        return userBean;
    }
}
