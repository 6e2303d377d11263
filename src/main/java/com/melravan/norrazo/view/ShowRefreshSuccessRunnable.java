/*
 * Counterpart of the footer runnable for the header: it stops and hides the header progress bar,
 * shows the refresh-succeeded text and starts a new PullTask. Unlike the footer version, it calls
 * no finish callback.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;

class ShowRefreshSuccessRunnable implements Runnable {
    final MultiListView multiListView;

	@Override
	public void run() {
		if (multiListView.headerState != MultiListView.HeaderState.LV_NORMAL) {
			multiListView.headerProgressBar.setVisibility(View.GONE);
			multiListView.headerProgressBar.clearAnimation();
			multiListView.headerTipsText.setText(R.string.multilistview_refresh_succ);
			multiListView.task = multiListView.new PullTask(3);
			multiListView.task.execute(3);
		}
	}

    ShowRefreshSuccessRunnable(MultiListView multilistview) {
        multiListView = multilistview;
    }
}
