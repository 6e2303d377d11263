/*
 * Click handler on a picture download row that pauses a pending download or resumes a paused one,
 * reading the row's holder from the clicked view's tag.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.DownloadDao.DownloadInfo;
import com.melravan.norrazo.utils.UiUtil;

class PictureManagerDownloadToggleListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;

    PictureManagerDownloadToggleListener(PictureManagerActivity.PictureExpandableAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        PictureManagerActivity.ChildViewHolder childHolder = (PictureManagerActivity.ChildViewHolder) v.getTag();
        // Views without a tagged holder or without an item are ignored.
        if (childHolder != null && childHolder.item != null) {
            DownloadInfo item = childHolder.item;
            // 0 is View.VISIBLE, so this branch runs while the state label is hidden; only a
            // pending task is stopped, and the label is then shown.
            if (childHolder.stateView.getVisibility() != 0) {
                if (DownloadHelper.isPending(item.resourceName)) {
                    DownloadHelper.stopTask(item.resourceName);
                    childHolder.stateView.setVisibility(View.VISIBLE);
                    AnalyticsHelper.trackEvent(this.holder.activity, "picture_manager_pause_click");
                }
            } else if (childHolder.stateView.getText().toString().equals(UiUtil.getStringRes(this.holder.activity.getApplicationContext(), R.string.download_state_pause1))) {
                // The row's stored resource size is passed on with a fixed source tag.
                this.holder.requestDownload(item.resourceName, item.resourceSize, "PictureManagerActivity34");
                AnalyticsHelper.trackEvent(this.holder.activity, "picture_manager_continue_click");
            }
        }
    }
}
