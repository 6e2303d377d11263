/*
 * When a third-party login request fails, this posts message 101 to the login activity's handler.
 * If the error carries an HTTP response, its status code is also logged as a bbs_login_error
 * analytics event.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

class ThirdPartLoginErrorListener implements Response.ErrorListener {
    ThirdPartLoginActivity activity;

    ThirdPartLoginErrorListener(ThirdPartLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.handler.sendEmptyMessage(101);

        if (error != null && error.networkResponse != null) {
            AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(), "bbs_login_error", "network", String.valueOf(error.networkResponse.statusCode));
        }
    }
}
