/*
 * Handles the server reply to a code check: inputs are enabled again, a status 200 with the data
 * "true" opens SetPasswordActivity with the phone number, the option and the code, other statuses
 * show a toast or are logged, and the loading view is hidden last.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.net.login.PhoneResp;

class PhoneSendResponseListener
  implements Response.Listener
{
  final ValidationPhoneActivity activity;
  /**
   * The code given at construction, passed on to SetPasswordActivity as the "message_code" extra.
   */
  final String messageCode;

  PhoneSendResponseListener(ValidationPhoneActivity paramValidationPhoneActivity, String paramString)
  {
    activity = paramValidationPhoneActivity;
    messageCode = paramString;
  }

  public void handleResponse(PhoneResp paramPhoneResp)
  {
    activity.setInputsEnabled(true);
    if (paramPhoneResp.getStatus() == 200)
    {
      String str = paramPhoneResp.getData();
      // Only the exact text "true" moves on; any other data, empty or null included, only logs the
      // status, which is 200 here.
      if ((!TextUtils.isEmpty(str)) && ("true".equals(str)))
      {
        Intent localIntent = new Intent(activity, SetPasswordActivity.class);
        localIntent.putExtra("phone_number", activity.phoneNumber);
        localIntent.putExtra("option", activity.option);
        localIntent.putExtra("message_code", messageCode);
        activity.startActivity(localIntent);
      }
      else
      {
        Logger.log("response.getStatus():" + paramPhoneResp.getStatus());
      }
    }
    else if (paramPhoneResp.getStatus() == -600)
    {
      // Status -600 clears the code field before the server's message is shown; -601 shows the
      // message and leaves the input as it is.
      activity.codeInput.setText("");
      Toast.makeText(activity, paramPhoneResp.getMessage(), Toast.LENGTH_SHORT).show();
    }
    else if (paramPhoneResp.getStatus() == -601)
    {
      Toast.makeText(activity, paramPhoneResp.getMessage(), Toast.LENGTH_SHORT).show();
    }
    else if (paramPhoneResp.getStatus() == -500)
    {
      Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }
    else
    {
      // Both -500 and any unlisted status show the network error toast, but only unlisted statuses
      // are logged.
      Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
      Logger.log("response.getStatus():" + paramPhoneResp.getStatus());
    }
    activity.loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((PhoneResp)paramObject);
  }
}
