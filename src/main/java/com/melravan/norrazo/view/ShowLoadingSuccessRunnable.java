/*
 * Switches the list footer to its load-succeeded look, tells the list that loading has finished,
 * and starts a new PullTask.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;

class ShowLoadingSuccessRunnable implements Runnable {
    final MultiListView multiListView;
	@Override
	public void run() {
		// Does nothing once the footer is back to LV_NORMAL.
		if (multiListView.footerState != MultiListView.FooterState.LV_NORMAL) {
			multiListView.footerProgressBar.setVisibility(View.GONE);
			multiListView.footerProgressBar.clearAnimation();
			multiListView.footerTipsText.setText(R.string.multilistview_loading_succ);
			multiListView.onLoadMoreFinished();
			multiListView.task = multiListView.new PullTask(4);
			multiListView.task.execute(4);
		}
	}

    ShowLoadingSuccessRunnable(MultiListView multilistview) {
        multiListView = multilistview;
    }
}
