/*
 * On a failed shield request, sets both ignored-id lists to empty so nothing is filtered, then
 * calls onPressDataReady, so the screen continues without shield data.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

class ChooseBookPressShieldErrorListener implements Response.ErrorListener {
    final ChooseBookActivity activity;

    ChooseBookPressShieldErrorListener(ChooseBookActivity chooseBookActivity) {
        this.activity = chooseBookActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.activity.ignoredPressIds = new ArrayList(0);
        this.activity.ignoredBookIds = new ArrayList(0);
        this.activity.onPressDataReady();
    }
}
