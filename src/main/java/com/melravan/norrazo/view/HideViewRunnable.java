/*
 * Hides the list's footer view with GONE, so it also stops taking layout space, when the runnable
 * runs.
 */
package com.melravan.norrazo.view;

import android.view.View;

class HideViewRunnable implements Runnable {
    final MultiListView multiListView;
	@Override
	public void run() {
		multiListView.footerView.setVisibility(View.GONE);
	}

    HideViewRunnable(MultiListView multilistview) {
        multiListView = multilistview;
    }
}
