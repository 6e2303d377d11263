/*
 * Volley success handler that merges one page of the grade 6 picture list into gradeSixPictures as
 * rows and refreshes the adapter.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.List;

class PictureListLoadListenerTwo implements Response.Listener<PictureListRequest.PictureData> {
    final PictureListActivity activity;

    PictureListLoadListenerTwo(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onResponse(PictureListRequest.PictureData response) {
        handlePictureListResponse(response);
    }

    public void handlePictureListResponse(PictureListRequest.PictureData response) {
        this.activity.hideLoading();
        // A reply missing any level down to the list ends the load as an error does, leaving
        // gradeSixPictures as it was.
        if (response == null || response.data == null || response.data.list == null) {
            this.activity.isLoadingGrade6 = false;
            this.activity.onLoadComplete();
            return;
        }
        // Page 1 replaces the existing rows, e.g. after a refresh resets page; later pages append
        // to them.
        if (this.activity.page == 1) {
            this.activity.gradeSixPictures.clear();
        }
        this.activity.isLoadingGrade6 = false;
        List<PictureListRequest.PictureData.PictureInfo> gradeSixList = response.data.list;
        // The received list goes through limitItems before groupIntoRows adds it to
        // gradeSixPictures, with false as the third argument.
        this.activity.limitItems(gradeSixList);
        this.activity.groupIntoRows(this.activity.gradeSixPictures, gradeSixList, false);
        this.activity.refreshAdapter();
        this.activity.onLoadComplete();
    }
}
