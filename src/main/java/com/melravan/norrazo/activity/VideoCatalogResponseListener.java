/*
 * Volley success handler that fills the more-video list from a catalog detail reply, or shows the
 * reload button when the reply holds no videos.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.VideoCatalogDetailRequest;

class VideoCatalogResponseListener implements Response.Listener<VideoCatalogDetailRequest.VideoCatalogDetail> {
    final MoreVideoActivity activity;

    VideoCatalogResponseListener(MoreVideoActivity activity) {
        this.activity = activity;
    }

    public void onResponse(VideoCatalogDetailRequest.VideoCatalogDetail catalogDetailRet) {
        handleCatalogDetail(catalogDetailRet);
    }

    public void handleCatalogDetail(VideoCatalogDetailRequest.VideoCatalogDetail ret) {
        this.activity.loadingView.setVisibility(View.GONE);
        // A null reply, null data and an empty list all end here, the same way a request error
        // does.
        if (ret == null || ret.data == null || ret.data.size() <= 0) {
            this.activity.reloadButton.setVisibility(View.VISIBLE);
            return;
        }
        // The items are stored before a new inner adapter is created and attached, replacing any
        // earlier adapter on the list.
        this.activity.videoItems2 = ret.data;
        this.activity.adapter = this.activity.new VideoListAdapter();
        this.activity.listView.setAdapter(this.activity.adapter);
    }
}
