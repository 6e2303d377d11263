/*
 * Handles the list header's "more" action by starting a new PictureListActivity from the adapter's
 * activity, with type extra "?grade=3" and the is_more extra set.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;

import com.melravan.norrazo.view.VedioListHeaderView;

class HeaderGrade3ClickListener implements VedioListHeaderView.OnMoreListener {
    final PictureListActivity.PictureListAdapter holder;

    HeaderGrade3ClickListener(PictureListActivity.PictureListAdapter holder) {
        this.holder = holder;
    }

    public void onMore() {
        Intent intent = new Intent(this.holder.activity, PictureListActivity.class);
        intent.putExtra("type", "?grade=3");
        intent.putExtra("is_more", "is_more");
        this.holder.activity.startActivity(intent);
    }
}
