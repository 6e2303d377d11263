/*
 * Click handler that turns paging back on by setting the word ViewPager scrollable again.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class BookWordScrollEnableClickListener implements View.OnClickListener {
    final BookWordActivity activity;

    BookWordScrollEnableClickListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.viewPager.setScrollable(true);
    }
}
