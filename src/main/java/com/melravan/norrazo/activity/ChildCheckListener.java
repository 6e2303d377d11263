/*
 * Keeps a media group's check state in step with clicks on its child checkboxes. It records the
 * child's state by download URL and adds or removes the item in the activity's selection list for
 * that group. It then sets the group checkbox to whether any child is checked.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.CheckBox;

import com.norrazo.provider.DownloadMediaDao;

import java.util.List;
import java.util.Map;

class ChildCheckListener implements View.OnClickListener {
    int groupPosition;
    BaseMeadiaManagerActivity.MediaExpandableAdapter adapter;
    DownloadMediaDao.DownloadMediaItem item;

    ChildCheckListener(BaseMeadiaManagerActivity.MediaExpandableAdapter adapter, int groupPosition, DownloadMediaDao.DownloadMediaItem item) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        CheckBox chk = (CheckBox) v;
        Map<String, Boolean> states = adapter.childChecked.get(groupPosition);
        states.put(item.downloadUrl, chk.isChecked());
        List<DownloadMediaDao.DownloadMediaItem> selItems = adapter.activity.selectedByGroup.get(groupPosition);
        if (chk.isChecked()) {
            // The contains checks keep each item in the selection list at most once, whatever
            // order checks and unchecks arrive in.
            if (!selItems.contains(item)) {
                selItems.add(item);
            }
        } else {
            if (selItems.contains(item)) {
                selItems.remove(item);
            }
        }

        int stateCount = states.size();
        boolean groupChecked = false;
        // groupChecked ends true when any child of the group maps to true in states. A child with
        // no entry counts as unchecked, and an empty states map skips the loop and leaves the
        // group unchecked.
        for (int p = 0; p < stateCount; p++) {
            int childrenCount = adapter.getChildrenCount(groupPosition);
            for (int s = 0; s < childrenCount; s++) {
                DownloadMediaDao.DownloadMediaItem child = (DownloadMediaDao.DownloadMediaItem) adapter.getChild(groupPosition, s);
                Boolean childChecked = states.get(child.downloadUrl);
                if (childChecked != null && childChecked) {
                    groupChecked = true;
                    break;
                }
            }
        }

        adapter.groupChecked[groupPosition] = groupChecked;
        adapter.groupCheckBoxes[groupPosition].setChecked(groupChecked);
    }
}
