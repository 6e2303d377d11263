/*
 * Volley success handler that merges one page of the whole picture list into wholePictures as rows
 * and refreshes the adapter.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.List;

class PictureListLoadListenerOne implements Response.Listener<PictureListRequest.PictureData> {
    final PictureListActivity activity;

    PictureListLoadListenerOne(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onResponse(PictureListRequest.PictureData response) {
        handlePictureListResponse(response);
    }

    public void handlePictureListResponse(PictureListRequest.PictureData response) {
        this.activity.hideLoading();
        // A reply missing any level down to the list ends the load as an error does, without
        // touching the stored pictures.
        if (response == null || response.data == null || response.data.list == null) {
            this.activity.isLoadingWholeOrGrade3 = false;
            this.activity.onLoadComplete();
            return;
        }
        // Page 1 replaces the existing rows, e.g. after a refresh resets page; later pages append
        // to them.
        if (this.activity.page == 1) {
            this.activity.wholePictures.clear();
        }
        this.activity.isLoadingWholeOrGrade3 = false;
        List<PictureListRequest.PictureData.PictureInfo> wholeList = response.data.list;
        // The received list goes through limitItems before groupIntoRows adds it to wholePictures,
        // with false as the third argument.
        this.activity.limitItems(wholeList);
        this.activity.groupIntoRows(this.activity.wholePictures, wholeList, false);
        this.activity.refreshAdapter();
        this.activity.onLoadComplete();
    }
}
