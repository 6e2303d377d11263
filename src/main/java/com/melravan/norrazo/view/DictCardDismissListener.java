/*
 * Click listener whose only action is dismissing the ConfirmDialog it was built with; the owning
 * card view is stored but unused by the click.
 */
package com.melravan.norrazo.view;

import android.view.View;

class DictCardDismissListener implements View.OnClickListener {
    final DictDownloadCardView owner;
    final ConfirmDialog dialog;

    DictCardDismissListener(DictDownloadCardView owner, ConfirmDialog confirmDialog) {
        this.owner = owner;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
