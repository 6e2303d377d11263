/*
 * When the page tour highlight is dismissed, this sets the page prompt setting to false in the
 * settings store.
 */
package com.melravan.norrazo.activity;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.TourHighlightView;

class PopupCloseListener implements TourHighlightView.OnDismissListener {
    TouchReadActivity activity;

    PopupCloseListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        SettingStore.setPagePrompt(activity.getApplicationContext(), false);
    }
}
