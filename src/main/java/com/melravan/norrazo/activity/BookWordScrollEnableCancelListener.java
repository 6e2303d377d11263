/*
 * Dialog cancel listener that makes the word ViewPager scrollable again, so paging works once more
 * after a dialog is cancelled.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;

class BookWordScrollEnableCancelListener implements DialogInterface.OnCancelListener {
    final BookWordActivity activity;

    BookWordScrollEnableCancelListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.viewPager.setScrollable(true);
    }
}
