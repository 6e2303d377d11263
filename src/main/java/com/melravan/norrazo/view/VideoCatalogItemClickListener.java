package com.melravan.norrazo.view;

import android.view.View;
import android.widget.AdapterView;

import com.melravan.norrazo.utils.net.VedioCatalogRequest;

/**
 * Item click listener for the video catalog.
 */
class VideoCatalogItemClickListener implements AdapterView.OnItemClickListener {
    final StudyFragmentVedioView fragmentView;

    VideoCatalogItemClickListener(StudyFragmentVedioView v) {
        fragmentView = v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays the catalog's first video; a catalog without videos has none to play.
        VedioCatalogRequest.VedioCatalogItem catalog = (VedioCatalogRequest.VedioCatalogItem) fragmentView.catalogItems.get(position);
        // 显示指定录像
        if (!catalog.videos.isEmpty()) {
            fragmentView.onItemClick(catalog.videos.get(0));
        }
    }
}
