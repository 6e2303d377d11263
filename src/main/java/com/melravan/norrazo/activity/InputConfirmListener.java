/*
 * When a birth date is confirmed in the picker, the dialog is dismissed and the chosen string is
 * written unchanged into the activity's birthday text view, with no parsing or check.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.BirthDatePickerDialog;

class InputConfirmListener
  implements BirthDatePickerDialog.OnBirthSelectedListener
{
  final UserInfoActivity activity;
  final BirthDatePickerDialog dialog;

  InputConfirmListener(UserInfoActivity paramUserInfoActivity, BirthDatePickerDialog paramBirthDatePickerDialog)
  {
    activity = paramUserInfoActivity;
    dialog = paramBirthDatePickerDialog;
  }

  @Override
  public void onConfirm(View paramView, String paramString)
  {
    dialog.dismiss();
    activity.birthdayText.setText(paramString);
  }
}
