package com.melravan.norrazo.activity;

import android.view.View;

/**
 * A tap on a media group row collapses it when it was bound expanded, else expands it.
 */
class GroupItemClickListener implements View.OnClickListener {
    final BaseMeadiaManagerActivity.MediaExpandableAdapter adapter;
    /**
     * This is the state captured when the row was bound, not read at tap time; a tap acts on that
     * bound state.
     */
    final boolean expanded;
    final int groupPosition;

    GroupItemClickListener(BaseMeadiaManagerActivity.MediaExpandableAdapter adapter, boolean expanded, int groupPosition) {
        this.adapter = adapter;
        this.expanded = expanded;
        this.groupPosition = groupPosition;
    }

    public void onClick(View v) {
        if (this.expanded) {
            this.adapter.activity.expandableListView.collapseGroup(this.groupPosition);
        } else {
            this.adapter.activity.expandableListView.expandGroup(this.groupPosition);
        }
    }
}
