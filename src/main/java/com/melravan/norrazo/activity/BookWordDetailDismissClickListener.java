/*
 * Click handler that closes its ConfirmDialog and nothing more; the word-detail activity reference
 * is stored with it, but the click leaves that activity unchanged.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class BookWordDetailDismissClickListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final ConfirmDialog dialog;

    BookWordDetailDismissClickListener(BookWordDetailSlideActivity bookWordDetailSlideActivity, ConfirmDialog confirmDialog) {
        this.activity = bookWordDetailSlideActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
