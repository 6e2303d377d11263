/*
 * Click listener that just dismisses the given ConfirmDialog; the DictDownloadCardView reference
 * is kept but the click does nothing with it.
 */
package com.melravan.norrazo.view;

import android.view.View;

class DictCardHideListener implements View.OnClickListener {
    final DictDownloadCardView owner;
    final ConfirmDialog dialog;

    DictCardHideListener(DictDownloadCardView owner, ConfirmDialog confirmDialog) {
        this.owner = owner;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
