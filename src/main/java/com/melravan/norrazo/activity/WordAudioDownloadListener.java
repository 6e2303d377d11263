/*
 * Download callback for a word's audio that ignores every stage except the final result. The
 * result hides the activity's loading view, then either starts playback of the task's URL or, on
 * failure, makes the pager scrollable again and shows a toast.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

class WordAudioDownloadListener implements DownloadListener {
	
	final BookWordActivity activity;
	
	WordAudioDownloadListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart(TaskInfo task) {
	}

	@Override
	public void onSuccess(TaskInfo task) {
	}

	@Override
	public void onProgress(TaskInfo task, int percent) {
	}

	@Override
	public void onPause(TaskInfo task) {
	}

	@Override
	public void onRemove(TaskInfo task) {
	}

	@Override
	public void onWait(TaskInfo task) {
	}

	@Override
	public void onResult(TaskInfo task, boolean success) {
		activity.loadingView.setVisibility(View.GONE);
		
		if (success) {
			activity.startPlayback(task.url);
		} else {
			activity.viewPager.setScrollable(true);
			UiUtil.showShortToastRes(activity, R.string.not_audio_download);
		}
	}

}
