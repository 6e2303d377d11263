/*
 * Pull-to-refresh and load-more handler for the picture list; both set the page and then request
 * the whole list when gradeKey equals "WHOLE", otherwise the grade list.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.MultiListView;

class PictureListRefreshListener implements MultiListView.OnRefreshListener {
    final PictureListActivity activity;

    PictureListRefreshListener(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onRefresh() {
        // Refresh is ignored while firstLoad is set; load-more has no such check and simply
        // increments page, e.g. from 1 to 2.
        if (!this.activity.firstLoad) {
            this.activity.page = 1;
            if ("WHOLE".equals(this.activity.gradeKey)) {
                this.activity.requestWholeData();
            } else {
                this.activity.requestGradeData();
            }
        }
    }

    public void onLoadMore() {
        this.activity.page++;
        if ("WHOLE".equals(this.activity.gradeKey)) {
            this.activity.requestWholeData();
        } else {
            this.activity.requestGradeData();
        }
    }
}
