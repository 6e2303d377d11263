package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;

/**
 * Shows the loading success text and ends the load-more, then starts a state task with code 4.
 * Does nothing if loading already returned to normal.
 */
class ShowLoadingSuccessRunnable implements Runnable {
    final MultiListView multiListView;
	@Override
	public void run() {
		if (multiListView.loadState != MultiListView.LoadState.LV_NORMAL) {
			multiListView.loadProgress.setVisibility(View.GONE);
			multiListView.loadProgress.clearAnimation();
			multiListView.loadHintText.setText(R.string.multilistview_loading_succ);
			multiListView.onLoadMoreFinished();
			multiListView.stateTask = multiListView.new StateTask(4);
			multiListView.stateTask.execute(4);
		}
	}

    ShowLoadingSuccessRunnable(MultiListView multilistview) {
        multiListView = multilistview;
    }
}
