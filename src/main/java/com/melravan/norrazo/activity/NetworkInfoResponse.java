/*
 * Handles a successful word lookup response: the word dialog shows the first entry in the list, or
 * null when the response, its data or its list is missing or empty.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.PageLongClickedResp;

class NetworkInfoResponse implements Response.Listener {
    TouchReadActivity activity;

    NetworkInfoResponse(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        handleNetworkInfo((PageLongClickedResp) response);
    }

    public void handleNetworkInfo(PageLongClickedResp resp) {
        // The result is shown only while scrolling is disabled; once scrolling has been
        // re-enabled, a late response is dropped.
        if (!activity.scrollEnabled) {
            if (resp != null && resp.data != null && resp.data.list != null && resp.data.list.size() > 0) {
                activity.queryWordDialog.showWordInfo(resp.data.list.get(0));
            } else {
                activity.queryWordDialog.showWordInfo((PageLongClickedResp.NetWordInfo) null);
            }
        }
    }
}
