package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.book.CatalogQuery.CatalogItem;
import com.norrazo.provider.SettingStore;

class CatalogDownloadClickListener implements OnClickListener {
	
	final BookCatalogActivity activity;
	final CatalogItem chapter;
	
	CatalogDownloadClickListener(BookCatalogActivity activity, CatalogItem chapter) {
		this.activity = activity;
		this.chapter = chapter;
	}
	
	@Override
	public void onClick(View view) {
		// Opens the chapter only when the store reports the mobile-voice flag was set; on false
		// the click does nothing.
		if (SettingStore.setMobileVoice(activity.getApplicationContext(), true)) {
			activity.openCatalogItem(chapter);
		}
	}

}
