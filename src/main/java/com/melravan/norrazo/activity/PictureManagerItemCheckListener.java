/*
 * Child checkbox handler that records one item's checked state in its group's map and in the
 * activity's selectedItems, then sets the group checkbox to checked if any child in the group is
 * checked.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.CheckBox;

import com.norrazo.provider.DownloadDao.DownloadInfo;

import java.util.List;
import java.util.Map;

class PictureManagerItemCheckListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;
    final int position;
    final DownloadInfo item;

    PictureManagerItemCheckListener(PictureManagerActivity.PictureExpandableAdapter holder, int position, DownloadInfo item) {
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    public void onClick(View v) {
        CheckBox box = (CheckBox) v;
        Map<String, Boolean> innerMap = (Map) this.holder.checkedMaps.get(this.position);
        innerMap.put(this.item.resourceName, Boolean.valueOf(box.isChecked()));
        // groupChecked takes this box's state at once, while the group checkbox itself is set from
        // the scan below.
        this.holder.groupChecked[this.position] = box.isChecked();
        List<DownloadInfo> downLoads = (List) this.holder.activity.selectedItems.get(this.position);
        // The contains checks keep the selection list free of duplicates and skip removing an item
        // that is absent.
        if (box.isChecked()) {
            if (!downLoads.contains(this.item)) {
                downLoads.add(this.item);
            }
        } else if (downLoads.contains(this.item)) {
            downLoads.remove(this.item);
        }
        // The outer loop runs once per map entry, but each pass scans the same children and stops
        // at the first checked one, so the outcome equals a single scan.
        int length = innerMap.size();
        boolean someChecked = false;
        for (int i = 0; i < length; i++) {
            int childCount = this.holder.getChildrenCount(this.position);
            for (int m = 0; m < childCount; m++) {
                Boolean isChildChecked = (Boolean) innerMap.get(((DownloadInfo) this.holder.getChild(this.position, m)).resourceName);
                // Children missing from the map count as unchecked; e.g. children a unchecked and
                // b checked gives someChecked true.
                if (isChildChecked != null && isChildChecked.booleanValue()) {
                    someChecked = true;
                    break;
                }
            }
        }
        this.holder.groupCheckBoxes[this.position].setChecked(someChecked);
    }
}
