/*
 * Handles the picture list response for the whole-resource section. A page-1 response first
 * empties wholeItems, so a refresh replaces the rows while later pages append. The list is trimmed
 * by limitToSixItems, grouped into rows appended to wholeItems, and then the adapter is refreshed.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.List;

/**
 * Receives the picture list for the whole-resource section.
 */
class PictureListLoadListener implements Response.Listener {

    final StudyFragmentPictureListView fragmentView;

    PictureListLoadListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onResponse(Object o) {
        PictureListRequest.PictureData response = (PictureListRequest.PictureData) o;
        handleData(response);
    }

    public void handleData(PictureListRequest.PictureData response) {
        // Loading is hidden before the check, and both branches clear isLoading and call
        // onLoadComplete, so a malformed response still ends the load.
        fragmentView.hideLoading();
        if (response != null && response.data != null && response.data.list != null) {
            // PictureListPullListener sets pageIndex to 1 on refresh and increments it on
            // load-more. For example, after one load-more pageIndex is 2 and the new rows are
            // appended after the existing ones.
            if (fragmentView.pageIndex == 1) {
                fragmentView.wholeItems.clear();
            }
            fragmentView.isLoading = false;
            List<PictureListRequest.PictureData.PictureInfo> list = response.data.list;
            fragmentView.limitToSixItems(list);
            fragmentView.groupIntoRows(fragmentView.wholeItems, list, false);
            fragmentView.updateAdapter();
            fragmentView.onLoadComplete();

        } else {
            fragmentView.isLoading = false;
            fragmentView.onLoadComplete();
        }
    }
}
