/*
 * Handler that reads the "state" and "step" ints from each message's bundle and passes them to the
 * card view's updateViews.
 */
package com.melravan.norrazo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class BookDownloadHandler extends Handler {
	final BookDownloadCardView cardView;

	BookDownloadHandler(BookDownloadCardView cardView) {
		this.cardView = cardView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// An absent key reads as 0.
		int downloadState = data.getInt("state");
		int operation = data.getInt("step");
		cardView.updateViews(downloadState, operation);
	}
}
