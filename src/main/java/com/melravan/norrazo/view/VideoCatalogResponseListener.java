/*
 * Takes the parsed video catalog response and hides loading. A non-empty catalog list is shown in
 * the fragment's grid through a new CatalogAdapter; a null or empty response shows the continue
 * button instead.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

import java.util.List;

/**
 * Receives the video catalog and fills the grid, or shows the continue button when empty.
 */
class VideoCatalogResponseListener implements Response.Listener {
    final StudyFragmentVedioView fragmentView;

    VideoCatalogResponseListener(StudyFragmentVedioView v) {
        fragmentView = v;
    }

    @Override
    public void onResponse(Object o) {
        // The cast assumes the request delivers a VedioCatalog; any other result type throws
        // ClassCastException.
        VedioCatalogRequest.VedioCatalog response = (VedioCatalogRequest.VedioCatalog) o;
        handleCatalog(response);
    }

    public void handleCatalog(VedioCatalogRequest.VedioCatalog response) {
        fragmentView.hideLoading();
        // An empty list is handled like a request failure and ends in the same continue button
        // that VideoCatalogErrorListener shows.
        if (response != null && response.data != null && response.data.size() != 0) {
            List<VedioCatalogRequest.VedioCatalogItem> list = response.data;

            StudyFragmentVedioView.CatalogAdapter ad = fragmentView.new CatalogAdapter(list);
            fragmentView.gridView.setAdapter(ad);
        } else {
            fragmentView.showContinueButton();
        }
    }
}
