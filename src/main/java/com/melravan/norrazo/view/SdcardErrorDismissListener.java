/*
 * Click listener that only dismisses the ConfirmDialog it was built with; the SdcardPathDialog
 * reference is stored but not used by the click.
 */
package com.melravan.norrazo.view;

import android.view.View;

class SdcardErrorDismissListener implements View.OnClickListener {
    final SdcardPathDialog owner;
    final ConfirmDialog dialog;

    SdcardErrorDismissListener(SdcardPathDialog owner, ConfirmDialog confirmDialog) {
        this.owner = owner;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
