/*
 * Receives the loaded book, maps its grade to a query string in gradeId and then requests the
 * catalog. Grades 1 to 3 give "?grade=3" and any other value gives "?grade=6"; for example, grade
 * 5 or grade 0 gives "?grade=6".
 */
package com.melravan.norrazo.view;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDao;

/**
 * Picks the grade filter from the loaded book and requests the video catalog.
 */
class VideoGradeSelectListener implements WorkerBase.ResultListener {
    final StudyFragmentVedioView fragmentView;

    VideoGradeSelectListener(StudyFragmentVedioView v) {
        fragmentView = v;
    }

    @Override
    public void onResult(int errno, Object content) {
        BookDao.Book book = (BookDao.Book) content;
        // errno is not checked. Only a null book skips the request, and gradeId then keeps its
        // previous value.
        if (book != null) {
            if (book.grade >= 1 && book.grade <= 3) {
                fragmentView.gradeId = "?grade=3";
            } else {
                fragmentView.gradeId = "?grade=6";
            }
            fragmentView.requestCatalog();
        }
    }
}
