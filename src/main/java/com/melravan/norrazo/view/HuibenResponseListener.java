/*
 * Takes Volley's parsed picture book response and, when the nested list is present, passes it
 * through applyPictureLimit and shows it through a new PictureAdapter on the fragment view. Any
 * missing level falls back to a fixed background drawable.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.List;

/**
 * Receives the picture book list and fills the adapter.
 */
class HuibenResponseListener implements Response.Listener {

    final StudyFragmentHuibenView fragmentView;

    HuibenResponseListener(StudyFragmentHuibenView v) {
        fragmentView = v;
    }

    @Override
    public void onResponse(Object o) {
        // The cast assumes the request delivers a PictureData; any other result type throws
        // ClassCastException.
        PictureListRequest.PictureData response = (PictureListRequest.PictureData) o;
        handleData(response);
    }

    public void handleData(PictureListRequest.PictureData response) {
        // A null response, null data or null list all take the fallback branch; an empty list
        // still builds an adapter.
        if (response != null && response.data != null && response.data.list != null) {
            List<PictureListRequest.PictureData.PictureInfo> list = response.data.list;
            fragmentView.applyPictureLimit(list);
            // The adapter receives the same list object that applyPictureLimit was given.
            // PictureAdapter is an inner class, so it is created through the enclosing view
            // instance.
            StudyFragmentHuibenView.PictureAdapter ad = fragmentView.new PictureAdapter(list);
            fragmentView.setAdapter(ad);
        } else {
            // 返回的数据错误时，设置图片背景
            fragmentView.setBackgroundResource(R.drawable.en_dict);
        }
    }
}
