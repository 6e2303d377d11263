/*
 * Confirm handler for opening a catalog item. It closes the dialog, then calls
 * SettingStore.setMobileVoice with true, and opens the chapter only when that call returns true.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.book.CatalogQuery.CatalogItem;
import com.melravan.norrazo.view.ConfirmDialog;
import com.norrazo.provider.SettingStore;

class CatalogDownloadClickListener implements OnClickListener {
	
	final BookCatalogActivity activity;
	final CatalogItem chapter;
	final ConfirmDialog dialog;
	
	CatalogDownloadClickListener(BookCatalogActivity activity, CatalogItem chapter, ConfirmDialog dialog) {
		this.activity = activity;
		this.chapter = chapter;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The dialog is dismissed before the setting call, so it closes whatever that call
		// returns.
		dialog.dismiss();
		if (SettingStore.setMobileVoice(activity.getApplicationContext(), true)) {
			activity.openCatalogItem(chapter);
		}
	}

}
