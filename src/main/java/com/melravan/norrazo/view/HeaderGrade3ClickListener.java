/*
 * Starts PictureListActivity when the grade 3 section header's "more" action fires. It passes the
 * query string "?grade=3" as the "type" extra and an "is_more" marker, and takes the context from
 * the adapter's outer view.
 */
package com.melravan.norrazo.view;

import android.content.Intent;

import com.melravan.norrazo.activity.PictureListActivity;

/**
 * Opens the full grade 3 picture list from the section header.
 */
class HeaderGrade3ClickListener implements VedioListHeaderView.OnMoreListener {
    final StudyFragmentPictureListView.PictureListAdapter listener;

    HeaderGrade3ClickListener(StudyFragmentPictureListView.PictureListAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onMore() {
        Intent it = new Intent(listener.outerView.getContext(), PictureListActivity.class);
        // This query string is the only value that differs from HeaderGrade6ClickListener.
        it.putExtra("type", "?grade=3");
        it.putExtra("is_more", "is_more");
        listener.outerView.getContext().startActivity(it);
    }
}
