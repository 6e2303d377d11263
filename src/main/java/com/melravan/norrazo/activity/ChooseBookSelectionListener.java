/*
 * Handles a book choice. Ids of 0 or less are ignored. Otherwise the download cache is cleared,
 * the book id and name are saved, and two analytics events are logged, the second reading
 * currentPress, which must already be set. Navigation then runs only when no load is in progress.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.ChooseBookView;

class ChooseBookSelectionListener implements ChooseBookView.OnBookClickListener {
    final ChooseBookActivity activity;

    ChooseBookSelectionListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookSelected(int id, String name) {
        if (id > 0) {
            FileUtils3.clearDownloadCache(this.activity);
            SettingStore.setBookId(this.activity, id);
            SettingStore.setText6(this.activity, name);
            AnalyticsHelper.trackEventWithParam(this.activity, "current_book_id", "current_book_key", "" + id);
            AnalyticsHelper.trackEventWithParam(this.activity, "current_book_id", "current_press_key", "" + this.activity.currentPress.id);
            // The settings above are written on every valid tap, but isLoading ensures
            // navigateByFrom and finish run at most once until the flag is cleared.
            if (!this.activity.isLoading) {
                this.activity.isLoading = true;
                this.activity.navigateByFrom();
                this.activity.finish();
            }
        }
    }
}
