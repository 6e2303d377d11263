/*
 * When a grade is picked in the popup, its value becomes the activity's gradeId, the grade label
 * is updated and a list refresh starts, which CatalogLoadMoreListener turns into a fetch for that
 * grade.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.GradeChooserPopup;

class CatalogFilterListener
  implements GradeChooserPopup.GradeSelectListener
{
  final VedioCatalogActivity activity;

  CatalogFilterListener(VedioCatalogActivity paramVedioCatalogActivity)
  {
    activity = paramVedioCatalogActivity;
  }

  @Override
  public void onGradeSelected(String paramString)
  {
    activity.gradeId = paramString;
    activity.updateGradeText();
    activity.listView.startRefresh();
  }
}
