/*
 * Handles the picture list response for the grade 3 section. A page-1 response first empties
 * grade3Items, so a refresh replaces the rows while later pages append. The list is trimmed by
 * limitToSixItems, grouped into rows appended to grade3Items, and then the adapter is refreshed.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.List;

/**
 * Receives the picture list for the grade 3 section.
 */
class PictureListMoreListener implements Response.Listener {

    final StudyFragmentPictureListView fragmentView;

    PictureListMoreListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onResponse(Object o) {
        PictureListRequest.PictureData response = (PictureListRequest.PictureData) o;
        handleData(response);
    }

    public void handleData(PictureListRequest.PictureData response) {
        // Loading is hidden before the check, and both branches clear isLoading and call
        // onLoadComplete, so a null or listless response still ends the load.
        fragmentView.hideLoading();
        if (response != null && response.data != null && response.data.list != null) {
            // pageIndex is 1 after a refresh and grows by one on each load-more. For example, a
            // third page (pageIndex 3) keeps the earlier grade 3 rows.
            if (fragmentView.pageIndex == 1) {
                fragmentView.grade3Items.clear();
            }
            fragmentView.isLoading = false;
            List<PictureListRequest.PictureData.PictureInfo> list = response.data.list;
            fragmentView.limitToSixItems(list);
            fragmentView.groupIntoRows(fragmentView.grade3Items, list, false);
            fragmentView.updateAdapter();
            fragmentView.onLoadComplete();

        } else {
            fragmentView.isLoading = false;
            fragmentView.onLoadComplete();
        }
    }
}
