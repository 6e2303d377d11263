/*
 * Handles the choice made in the portrait type dialog of UserInfoActivity: album starts a pick of
 * any image type with request code 1, photograph starts a camera capture with request code 0, and
 * cancel only dismisses the dialog. When no app can handle the intent, a toast is shown and an
 * error report is tracked.
 */
package com.melravan.norrazo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.view.PortraitTypeDialog;

class PortraitPickerListener
  implements PortraitTypeDialog.OnTypeSelectListener
{
  final UserInfoActivity activity;
  final PortraitTypeDialog dialog;

  PortraitPickerListener(UserInfoActivity paramUserInfoActivity, PortraitTypeDialog paramPortraitTypeDialog)
  {
    activity = paramUserInfoActivity;
    dialog = paramPortraitTypeDialog;
  }

  @Override
  public void onAlbum()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("android.intent.action.PICK");
    localIntent.setType("image/*");
    try
    {
      // The result comes back to the activity under request code 1; the camera path uses 0.
      activity.startActivityForResult(localIntent, 1);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
      // The top frame of a new Throwable is this method, so the location string names this file
      // and the line of that expression, joined by a colon.
      StackTraceElement localStackTraceElement = new Throwable().getStackTrace()[0];
      String str = localStackTraceElement.getFileName() + ":" + localStackTraceElement.getLineNumber();
      String localThrowable = localActivityNotFoundException.toString();
      AnalyticsHelper.trackErrorReport(str, localThrowable, "error_report_activity", "error_activity_key");
    }
    // Dismissed after the try, so the dialog closes whether the picker started or failed.
    dialog.dismiss();
  }

  @Override
  public void onCancel2()
  {
    dialog.dismiss();
  }

  @Override
  public void onPhotograph()
  {
    Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    try
    {
      activity.startActivityForResult(localIntent, 0);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      Toast.makeText(activity, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
      StackTraceElement localStackTraceElement = new Throwable().getStackTrace()[0];
      String str = localStackTraceElement.getFileName() + ":" + localStackTraceElement.getLineNumber();
      String localThrowable = localActivityNotFoundException.toString();
      AnalyticsHelper.trackErrorReport(str, localThrowable, "error_report_activity", "error_activity_key");
    }
    dialog.dismiss();
  }
}
