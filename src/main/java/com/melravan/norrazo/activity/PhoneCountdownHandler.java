/*
 * Handles each countdown message for the phone check screen: while countDown is positive,
 * updateCountDown runs and then the count drops by one; at zero or below, the count is set back to
 * 60, the countdown is hidden and the resend button is shown.
 */
package com.melravan.norrazo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PhoneCountdownHandler
  extends Handler
{
  final ValidationPhoneActivity activity;

  PhoneCountdownHandler(ValidationPhoneActivity paramValidationPhoneActivity)
  {
    activity = paramValidationPhoneActivity;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    if (activity.countDown <= 0)
    {
      activity.countDown = 60;
      activity.countDownView.setVisibility(View.GONE);
      activity.resendButton.setVisibility(View.VISIBLE);
      return;
    }
    activity.updateCountDown();
    activity.countDown--;
  }
}
