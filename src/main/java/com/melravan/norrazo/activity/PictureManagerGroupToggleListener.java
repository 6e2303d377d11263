/*
 * Group header click handler that collapses the group of the activity's expandable media list when
 * expanded is true and expands it otherwise; the flag is fixed when the listener is created, not
 * read on click.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class PictureManagerGroupToggleListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;
    final boolean expanded;
    final int groupPosition;

    PictureManagerGroupToggleListener(PictureManagerActivity.PictureExpandableAdapter holder, boolean expanded, int groupPosition) {
        this.holder = holder;
        this.expanded = expanded;
        this.groupPosition = groupPosition;
    }

    public void onClick(View v) {
        if (this.expanded) {
            this.holder.activity.mediaListView.collapseGroup(this.groupPosition);
        } else {
            this.holder.activity.mediaListView.expandGroup(this.groupPosition);
        }
    }
}
