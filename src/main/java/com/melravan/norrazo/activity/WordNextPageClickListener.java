/*
 * Handler on the completion dialog that moves to the next page and resumes playing. It closes the
 * dialog, marks the activity as playing and restarts the current play mode from 0.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

class WordNextPageClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	
	WordNextPageClickListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.completeDialog.dismiss();
		activity.isPlaying = true;
		// The pre-increment updates currentPage before the pager reads it, so page 4 becomes 5 and
		// item 5 is shown.
		activity.viewPager.setCurrentItem(++activity.currentPage);
		activity.startPlayMode(activity.playMode, 0);
	}

}
