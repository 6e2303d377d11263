/*
 * Click handler that starts a chapter download from a confirmation dialog. It hands the chapter's
 * id, index and name to the catalog activity's checkAndDownload, then dismisses the dialog.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.view.ConfirmDialog;

class CatalogChapterDownloadListener implements OnClickListener {
	
	final BookCatalogActivity activity;
	final String chapterId;
	final int chapterIndex;
	final String chapterName;
	final ConfirmDialog dialog;
	
	CatalogChapterDownloadListener(BookCatalogActivity activity, String chapterId,
			int chapterIndex, String chapterName, ConfirmDialog dialog) {
		this.activity = activity;
		this.chapterId = chapterId;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The name is passed with "_16" appended, so a chapter named "Unit1" reaches
		// checkAndDownload as "Unit1_16".
		activity.checkAndDownload(chapterId, chapterIndex, chapterName + "_16");
		dialog.dismiss();
	}

}
