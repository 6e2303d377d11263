/*
 * Group checkbox handler for the expandable picture manager list: it copies the box's state into
 * groupChecked, into each child's entry in the group's checkedMaps map and into the activity's
 * selectedItems list for that group, then redraws.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.CheckBox;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.DownloadDao.DownloadInfo;

import java.util.List;
import java.util.Map;

/**
 * A group checkbox sets every child to its own state and selects or unselects all children.
 */
class PictureManagerGroupCheckListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;

    PictureManagerGroupCheckListener(PictureManagerActivity.PictureExpandableAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        CheckBox box = (CheckBox) v;
        // The group index comes from the view tag, so the checkbox must carry an Integer tag.
        int groupPosition = ((Integer) v.getTag()).intValue();
        this.holder.groupChecked[groupPosition] = box.isChecked();
        int childCount = this.holder.getChildrenCount(groupPosition);
        Map<String, Boolean> map = (Map) this.holder.checkedMaps.get(groupPosition);
        List<DownloadInfo> downLoads = (List) this.holder.activity.selectedItems.get(groupPosition);
        // Adding checks contains first, so checking a group again never duplicates an item;
        // removing an item not in the list does nothing.
        for (int i = 0; i < childCount; i++) {
            DownloadInfo download = (DownloadInfo) this.holder.getChild(groupPosition, i);
            map.put(download.resourceName, Boolean.valueOf(box.isChecked()));
            // Checking selects every child, unchecking drops them from the selection.
            if (!box.isChecked()) {
                downLoads.remove(download);
            } else if (!downLoads.contains(download)) {
                downLoads.add(download);
            }
        }
        // The list is redrawn and the delete button updated only after every child has been
        // updated.
        this.holder.notifyDataSetChanged();
        this.holder.updateDeleteButton();
        // Group 0 is tracked as a downloading click and group 1 as a downloaded click; other
        // groups are not tracked.
        if (groupPosition == 0) {
            AnalyticsHelper.trackEvent(this.holder.activity, "picture_manager_downloading_click");
        } else if (groupPosition == 1) {
            AnalyticsHelper.trackEvent(this.holder.activity, "picture_manager_downloaded_click");
        }
    }
}
