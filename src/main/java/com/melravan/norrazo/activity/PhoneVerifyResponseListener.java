/*
 * Handles the server reply on the phone screen: inputs are enabled again, a 200 with non-empty
 * data calls updateCountDown, and other statuses show a toast, show the network error or are
 * logged. The loading view is hidden in every case.
 */
package com.melravan.norrazo.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.net.login.PhoneResp;

class PhoneVerifyResponseListener
  implements Response.Listener
{
  final ValidationPhoneActivity activity;

  PhoneVerifyResponseListener(ValidationPhoneActivity paramValidationPhoneActivity)
  {
    activity = paramValidationPhoneActivity;
  }

  public void handleResponse(PhoneResp paramPhoneResp)
  {
    activity.setInputsEnabled(true);
    if (paramPhoneResp.getStatus() == 200)
    {
      String str = paramPhoneResp.getData();
      // Any non-empty data counts and its value is not checked; empty or null data is only logged.
      if (!TextUtils.isEmpty(str))
        activity.updateCountDown();
      else
        Logger.log("response.isData():" + str);
    }
    else if (paramPhoneResp.getStatus() == -403)
    {
      Toast.makeText(activity, paramPhoneResp.getMessage(), Toast.LENGTH_SHORT).show();
    }
    else if (paramPhoneResp.getStatus() == -405)
    {
      // Status -405 is only logged and shows nothing to the user, the same as any unlisted status.
      Logger.log("response.getStatus():" + paramPhoneResp.getStatus());
    }
    else if (paramPhoneResp.getStatus() == -500)
    {
      Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }
    else
    {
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
