/*
 * Player listener that, on each progress tick, shows the replay text and maps the playing sentence
 * to its page item to update that page's sentence text.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.player.Player;

class PictureBookSelectionListener implements Player.PlayerListener {
    final PictureBookActivity activity;

    PictureBookSelectionListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    public void onProgress(int timeMills, int totolTimeMills, int sentenceId) {
        this.activity.replayText.setVisibility(View.VISIBLE);
        // A negative sentenceId updates nothing but the replay text; otherwise it is used directly
        // as an index into pageItems.
        if (sentenceId >= 0) {
            int currentPage = this.activity.pager.getCurrentItem();
            int pageNum = ((PictureBookActivity.PageItem) this.activity.pageItems.get(sentenceId)).pageIndex;
            this.activity.adapter.setSentenceText(pageNum, ((PictureBookActivity.PageItem) this.activity.pageItems.get(sentenceId)).item.content);
            // Reading stops when the sentence lies on a later page than the one shown, e.g. a
            // sentence on page 3 while page 2 is on screen.
            if (pageNum > currentPage) {
                this.activity.stopReading();
            }
        }
    }

    public void onStateChanged(Player.PlaybackState state) {
    }

    public void onPlayTypeChanged(Player.PlayMode type) {
    }
}
