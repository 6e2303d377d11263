/*
 * Click handler that only dismisses the birth date picker dialog, leaving the birthday text of
 * UserInfoActivity as it was.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.BirthDatePickerDialog;

class DialogClickListener
  implements View.OnClickListener
{
  final UserInfoActivity activity;
  final BirthDatePickerDialog dialog;

  DialogClickListener(UserInfoActivity paramUserInfoActivity, BirthDatePickerDialog paramBirthDatePickerDialog)
  {
    activity = paramUserInfoActivity;
    dialog = paramBirthDatePickerDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    dialog.dismiss();
  }
}
