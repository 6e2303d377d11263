/*
 * On a click in the picture book list, reads the entry at the clicked position from the fragment
 * view's pictures list as a PictureInfo.
 */
package com.melravan.norrazo.view;

import android.view.View;
import android.widget.AdapterView;

import com.melravan.norrazo.utils.net.PictureListRequest;

/**
 * Item click listener for the picture book list.
 */
class HuibenItemClickListener implements AdapterView.OnItemClickListener {
    final StudyFragmentHuibenView fragmentView;

    HuibenItemClickListener(StudyFragmentHuibenView v) {
        fragmentView = v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes pictures directly, so pictures must hold the adapter's rows in the
        // same order; an element of any other type throws ClassCastException.
        PictureListRequest.PictureData.PictureInfo info = (PictureListRequest.PictureData.PictureInfo) fragmentView.pictures.get(position);
    }
}
