/*
 * Checkbox change listener that ignores which box changed and its new state, and only asks the
 * adapter to update its delete button.
 */
package com.melravan.norrazo.activity;

import android.widget.CompoundButton;

class PictureManagerCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;

    PictureManagerCheckChangeListener(PictureManagerActivity.PictureExpandableAdapter holder) {
        this.holder = holder;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.holder.updateDeleteButton();
    }
}
