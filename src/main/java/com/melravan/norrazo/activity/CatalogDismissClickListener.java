/*
 * Click handler that closes its confirmation dialog and does nothing else, so the activity's state
 * is left as it was.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.view.ConfirmDialog;

class CatalogDismissClickListener implements OnClickListener {
	
	final BookCatalogActivity activity;
	final ConfirmDialog dialog;
	
	CatalogDismissClickListener(BookCatalogActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
