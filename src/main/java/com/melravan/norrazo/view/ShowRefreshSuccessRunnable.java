package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;

/**
 * Shows the refresh success text, then starts a state task with code 3. Does nothing if the list
 * already returned to normal.
 */
class ShowRefreshSuccessRunnable implements Runnable {
    final MultiListView multiListView;

	@Override
	public void run() {
		if (multiListView.refreshState != MultiListView.RefreshState.LV_NORMAL) {
			multiListView.refreshProgress.setVisibility(View.GONE);
			multiListView.refreshProgress.clearAnimation();
			multiListView.refreshHintText.setText(R.string.multilistview_refresh_succ);
			multiListView.stateTask = multiListView.new StateTask(3);
			multiListView.stateTask.execute(3);
		}
	}

    ShowRefreshSuccessRunnable(MultiListView multilistview) {
        multiListView = multilistview;
    }
}
