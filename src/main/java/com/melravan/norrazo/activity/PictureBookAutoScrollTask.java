/*
 * Timer runnable that adds 50 to repeatCount per run and posts autoPlayRunnable again after 50 ms;
 * once repeatCount exceeds 3000 it hides the header and posts nothing more.
 */
package com.melravan.norrazo.activity;

class PictureBookAutoScrollTask implements Runnable {
    final PictureBookActivity activity;

    PictureBookAutoScrollTask(PictureBookActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.repeatCount > 3000) {
            this.activity.hideHeader();
            return;
        }
        this.activity.repeatCount = this.activity.repeatCount + 50;
        this.activity.handler.postDelayed(this.activity.autoPlayRunnable, 50);
    }
}
