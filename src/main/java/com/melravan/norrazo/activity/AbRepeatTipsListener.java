/*
 * When the A-B repeat tips view reports a cancel, this asks the reading activity to stop A-B
 * repeat if it is active.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.PageABReaptTipsView;

class AbRepeatTipsListener implements PageABReaptTipsView.Callback {
    TouchReadActivity activity;

    AbRepeatTipsListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.stopAbRepeatIfActive();
    }
}
