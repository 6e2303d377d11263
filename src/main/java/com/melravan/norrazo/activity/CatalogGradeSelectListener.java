/*
 * Takes a book found by a worker and sets the catalogue grade query from the book's grade, then
 * updates the label and starts a fetch; a null book changes nothing.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDao;

class CatalogGradeSelectListener
  implements WorkerBase.ResultListener
{
  final VedioCatalogActivity activity;

  CatalogGradeSelectListener(VedioCatalogActivity paramVedioCatalogActivity)
  {
    activity = paramVedioCatalogActivity;
  }

  @Override
  public void onResult(int paramInt, Object paramObject)
  {
    BookDao.Book localBook = (BookDao.Book)paramObject;
    if (localBook != null)
    {
      int i = localBook.grade;
      // Grades 1 to 3 map to the first query, and every other grade, including 0 and negatives,
      // maps to the second; e.g. grade 2 gives "?grade=3" and grade 5 gives "?grade=6".
      if ((i >= 1) && (i <= 3))
        activity.gradeId = "?grade=3";
      else
        activity.gradeId = "?grade=6";
      activity.updateGradeText();
      activity.registerDownloadReceiver();
    }
  }
}
