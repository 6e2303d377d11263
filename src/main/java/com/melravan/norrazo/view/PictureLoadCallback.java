/*
 * Result listener for a page request. It casts the returned data to a PageItem and, when one came
 * back, shows its bitmap in the page view's image. A null result leaves the current image
 * unchanged.
 */
package com.melravan.norrazo.view;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.picturebook.db.PageTable;

class PictureLoadCallback implements WorkerBase.ResultListener {
    final PicturePageView pictureCard;

    PictureLoadCallback(PicturePageView pictureCard) {
        this.pictureCard = pictureCard;
    }

    @Override
    public void onResult(int result, Object data) {
        PageTable.PageItem pageItem = (PageTable.PageItem) data;
        if (pageItem != null) {
            pictureCard.pictureImage.setImageBitmap(pageItem.image);
        }
    }
}
