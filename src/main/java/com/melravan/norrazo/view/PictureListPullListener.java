/*
 * Drives paging for the picture list. Refresh resets pageIndex to 1 and load-more advances it by
 * one. Either way the list then reloads through loadWhole when gradeFilter is "WHOLE", or through
 * requestByGrade otherwise.
 */
package com.melravan.norrazo.view;

/**
 * Pull-to-refresh and load-more handling for the picture list.
 */
class PictureListPullListener implements MultiListView.OnRefreshListener {

    final StudyFragmentPictureListView fragmentView;

    PictureListPullListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while firstLoad is true, so a pull during that state issues no
        // request.
        if (!fragmentView.firstLoad) {
            fragmentView.pageIndex = 1;
            if ("WHOLE".equals(fragmentView.gradeFilter)) {
                fragmentView.loadWhole();
            } else {
                fragmentView.requestByGrade();
            }

        }
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request is sent, and the error listeners leave
        // pageIndex unchanged.
        fragmentView.pageIndex++;
        // Comparing from the literal means a null gradeFilter takes the requestByGrade path.
        if ("WHOLE".equals(fragmentView.gradeFilter)) {
            fragmentView.loadWhole();
        } else {
            fragmentView.requestByGrade();
        }
    }
}
