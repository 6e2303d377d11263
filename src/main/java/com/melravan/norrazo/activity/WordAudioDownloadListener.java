package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.download.DownloadListener;
import com.melravan.download.task.Task;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

class WordAudioDownloadListener implements DownloadListener {
	
	final BookWordActivity activity;
	
	WordAudioDownloadListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart(Task task) {
	}

	@Override
	public void onSuccess(Task task) {
	}

	@Override
	public void onProgress(Task task, int percent) {
	}

	@Override
	public void onPause(Task task) {
	}

	@Override
	public void onRemove(Task task) {
	}

	@Override
	public void onWait(Task task) {
	}

	@Override
	public void onResult(Task task, boolean success) {
		// The loading view is hidden whether or not the download succeeded.
		activity.loadingView.setVisibility(View.GONE);
		
		if (success) {
			activity.playDownloadedAudio(task.id);
		} else {
			// On failure, paging is enabled again so the user is not stuck on the current page.
			activity.viewPager.setScrollable(true);
			UiUtil.showShortToastRes(activity, R.string.not_audio_download);
		}
	}

}
