package com.melravan.norrazo.view;

import com.melravan.download.DownloadListener;
import com.melravan.downloader.task.DownloadTask;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

/**
 * Download callback for word audio; only the finish event matters here.
 */
class AudioDownloadListener2 implements DownloadListener {
	final WordDetailView detailView;

	AudioDownloadListener2(WordDetailView view) {
		detailView = view;
	}

	@Override
	public void onStart(DownloadTask task) {
	}

	@Override
	public void onPause(DownloadTask task) {
	}

	@Override
	public void onProgress(DownloadTask task, int progress) {
	}

	@Override
	public void onResume(DownloadTask task) {
	}

	@Override
	public void onWait(DownloadTask task) {
	}

	@Override
	public void onCancel(DownloadTask task) {
	}

	@Override
	public void onFinish(DownloadTask task, boolean success) {
		// On success the finished task's url becomes the audio source; on failure a toast is shown
		// and nothing plays.
		if (success) {
			detailView.setAudioResource(task.url);
		} else {
			UiUtil.showToast(detailView.context, R.string.audio_download_failed);
		}
	}
}
