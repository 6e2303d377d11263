package com.melravan.norrazo.activity;

import com.melravan.norrazo.image.ImageRequestHolder;

/**
 * Counts image loads for a chapter and sets the pager adapter only once all pageCount loads have
 * finished.
 */
class ChapterLoadCallback implements ImageRequestHolder.Callback {
    TouchReadActivity activity;
    int pageCount;

    ChapterLoadCallback(TouchReadActivity activity, int pageCount) {
        this.activity = activity;
        this.pageCount = pageCount;
    }

    @Override
    public void onLoaded() {
        activity.loadedCount++;
        // This tests equality, not >=; onFailed also advances the count, so a failed page
        // still lets the adapter be set.
        if (activity.loadedCount == pageCount) {
            activity.pager.setAdapter(activity.pagerAdapter);
            activity.selectCurrentUnit();
        }
    }

    @Override
    public void onFailed(String reason) {
        onLoaded();
    }
}
