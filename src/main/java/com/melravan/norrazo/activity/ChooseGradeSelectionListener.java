/*
 * Handles a grade tap, which is dropped while isLoading is set. A grade of 6 or less becomes
 * currentGrade and starts a book-list query with request code 2, with the activity receiving the
 * result. Grades above 6 never query: 101 and 102 each either call their installed-case helper and
 * clear isLoading, or show a download dialog, and each logs its own analytics event.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.ChooseGradeView;

class ChooseGradeSelectionListener implements ChooseGradeView.OnGradeClickListener {
    final ChooseBookActivity activity;

    ChooseGradeSelectionListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGradeSelected(int grade) {
        if (!this.activity.isLoading) {
            this.activity.isLoading = true;
            // Values above 6 return without changing currentGrade; only 101 and 102 get any
            // handling inside this branch.
            if (grade > 6) {
                // For 101 the 102 check that follows is false, so the method returns at the end of
                // this branch.
                if (grade == 101) {
                    if (FileUtils3.isYingyuInstalled(this.activity)) {
                        FileUtils3.installYingyu(this.activity);
                        this.activity.isLoading = false;
                    } else {
                        this.activity.showMiddleDownloadDialog();
                    }
                    AnalyticsHelper.trackEvent(this.activity, "choose_grade_download_yingyu_click");
                }
                if (grade == 102) {
                    if (FileUtils3.isYuwenInstalled(this.activity)) {
                        FileUtils3.installYuwen(this.activity);
                        this.activity.isLoading = false;
                    } else {
                        this.activity.showYuwenDownloadDialog();
                    }
                    AnalyticsHelper.trackEvent(this.activity, "choose_grade_download_yuwen_click");
                    return;
                }
                return;
            }
            this.activity.currentGrade = grade;
            DictQueryWorker.getInstance().queryBookList(2, this.activity.currentGrade, this.activity);
        }
    }
}
