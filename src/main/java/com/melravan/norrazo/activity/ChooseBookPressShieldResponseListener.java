/*
 * Applies a shield response to the book picker. Both ignored lists start empty, and each is
 * replaced only when its source list is present. The IP list feeds ignoredBookIds and the channel
 * list feeds ignoredPressIds, each through filterShieldedIds. onPressDataReady is called in every
 * case, so a null response continues with nothing ignored.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.QueryPressShieldRequest;

import java.util.ArrayList;

class ChooseBookPressShieldResponseListener implements Response.Listener {
    final ChooseBookActivity activity;

    ChooseBookPressShieldResponseListener(ChooseBookActivity chooseBookActivity) {
        this.activity = chooseBookActivity;
    }

    @Override
    public void onResponse(Object obj) {
        // The raw response object is cast to PressShieldInfo, so any other type throws here.
        applyPressShieldInfo((QueryPressShieldRequest.PressShieldInfo) obj);
    }

    public void applyPressShieldInfo(QueryPressShieldRequest.PressShieldInfo pressInfo) {
        this.activity.ignoredPressIds = new ArrayList();
        this.activity.ignoredBookIds = new ArrayList();
        // A null pressInfo or a missing IP list leaves ignoredBookIds as the empty list created
        // above.
        if (!(pressInfo == null || pressInfo.mPressShieldListIP == null)) {
            this.activity.ignoredBookIds = this.activity.filterShieldedIds(pressInfo.mPressShieldListIP);
        }
        if (!(pressInfo == null || pressInfo.mPressShieldListChannel == null)) {
            this.activity.ignoredPressIds = this.activity.filterShieldedIds(pressInfo.mPressShieldListChannel);
        }
        this.activity.onPressDataReady();
    }
}
