/*
 * Moves the word-detail screen to another unit once the confirm dialog is accepted. It relaunches
 * the same activity with the new unit id and end flag, picks a slide direction from that flag,
 * broadcasts the unit change with an empty word, and then finishes the current instance.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.view.ConfirmDialog;

class BookWordDetailNextUnitClickListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final ConfirmDialog dialog;
    final int nextUnitId;
    final boolean isEnd;

    BookWordDetailNextUnitClickListener(BookWordDetailSlideActivity bookWordDetailSlideActivity, ConfirmDialog confirmDialog, int i, boolean z) {
        this.activity = bookWordDetailSlideActivity;
        this.dialog = confirmDialog;
        this.nextUnitId = i;
        this.isEnd = z;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        // Reusing the current intent keeps every other extra it already carries; only unit_id and
        // is_end are overwritten before the relaunch.
        Intent intent = this.activity.getIntent();
        intent.putExtra("unit_id", this.nextUnitId);
        intent.putExtra("is_end", this.isEnd);
        this.activity.startActivity(intent);
        // isEnd true slides with the push_right animations and false with push_left;
        // overridePendingTransition has to come straight after startActivity to apply to that
        // launch.
        if (this.isEnd) {
            this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        this.activity.sendDetailBroadcast(this.nextUnitId, "");
        this.activity.finish();
    }
}
