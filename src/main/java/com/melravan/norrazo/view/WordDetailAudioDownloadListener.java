/*
 * Download listener for a word's audio that ignores every progress callback and acts only on the
 * final result: success hands the task URL to setAudioResource on the detail view, failure shows a
 * toast.
 */
package com.melravan.norrazo.view;

import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

class WordDetailAudioDownloadListener implements DownloadListener {
	final WordDetailView detailView;

	WordDetailAudioDownloadListener(WordDetailView view) {
		detailView = view;
	}

	@Override
	public void onStart(TaskInfo task) {
	}

	@Override
	public void onPause(TaskInfo task) {
	}

	@Override
	public void onProgress(TaskInfo task, int progress) {
	}

	@Override
	public void onSuccess(TaskInfo task) {
	}

	@Override
	public void onWait(TaskInfo task) {
	}

	@Override
	public void onRemove(TaskInfo task) {
	}

	@Override
	public void onResult(TaskInfo task, boolean success) {
		if (success) {
			detailView.setAudioResource(task.url);
		} else {
			// Failure only informs the user; no retry is started here.
			UiUtil.showShortToastRes(detailView.context, R.string.audio_download_failed);
		}
	}
}
