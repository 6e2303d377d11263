/*
 * Relays pager events to the reading activity. When a page is selected, it moves the current page
 * index, unit and anchor data to that page.
 */
package com.melravan.norrazo.activity;

import android.support.v4.view.ViewPager;

import com.melravan.norrazo.book.PageDao;
import com.melravan.norrazo.player.Player;

class ReadPageChangeListener implements ViewPager.OnPageChangeListener {
    TouchReadActivity activity;

    ReadPageChangeListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        activity.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixel) {
        // Any scroll movement clears suppressPageChange, letting the next onPageSelected update
        // the current page.
        activity.suppressPageChange = false;
    }

    @Override
    public void onPageSelected(int position) {
        activity.lastAnchorId = -1;
        // In A-B repeat mode, anchor highlights and playback are not reset on a page change.
        if (activity.playMode != Player.PlayMode.AB_REPEAT) {
            activity.refreshAnchorHighlights();
        }
        if (!activity.suppressPageChange) {
            activity.anchorGroupIndex = 0;
            activity.currentPageIndex = position;
            activity.currentUnit = (PageDao.Page) activity.pageList.get(position);
            // anchorsByUnit can still be empty while anchor data loads; currentUnitPages then
            // keeps its old value until ChapterDataCallback fills it.
            if (activity.anchorsByUnit.size() > 0) {
                activity.currentUnitPages = activity.anchorsByUnit.get(activity.currentUnit.pageNo);
            }
            if (activity.playMode != Player.PlayMode.AB_REPEAT) {
                activity.resetPlayback();
            }
            activity.refreshAnchorModes();
        }
    }
}
