/*
 * Handler that unpacks each download message's bundle and passes the resource name, action and
 * step to the word detail view.
 */
package com.melravan.norrazo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ResourceDownloadHandler extends Handler {

    final WordDetailView detailView;

    ResourceDownloadHandler(WordDetailView wordDetailView) {
        this.detailView = wordDetailView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String action = data.getString("action");
        String resourceName = data.getString("resourceName");
        // Missing keys give null for the strings and 0 for the step.
        int state = data.getInt("step");
        detailView.updateDownloadState(resourceName, action, state);
    }
}
