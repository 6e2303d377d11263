/*
 * Button listener that just dismisses its ConfirmDialog when clicked; no download or state change
 * happens on the card.
 */
package com.melravan.norrazo.view;

import android.view.View;

class PictureDialogClickListener implements View.OnClickListener {
    final PictureCardView pictureCard;
    final ConfirmDialog dialog;

    PictureDialogClickListener(PictureCardView pictureCard, ConfirmDialog dialog) {
        this.pictureCard = pictureCard;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
