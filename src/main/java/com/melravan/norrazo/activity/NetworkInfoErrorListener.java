/*
 * When a word lookup request fails, this re-enables page scrolling and makes the word dialog show
 * a null result. That is the same call the response handler makes when no entry comes back.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.utils.net.PageLongClickedResp;

class NetworkInfoErrorListener implements Response.ErrorListener {
    TouchReadActivity activity;

    NetworkInfoErrorListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        activity.setScrollEnabled(true);
        activity.queryWordDialog.showWordInfo((PageLongClickedResp.NetWordInfo) null);
    }
}
