package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.R;

/**
 * On a network failure of the code request or of the code check, the inputs are enabled again, an
 * error is shown and the loading view is hidden.
 */
class PhoneSendErrorListener
  implements Response.ErrorListener
{
  final ValidationPhoneActivity activity;

  PhoneSendErrorListener(ValidationPhoneActivity paramValidationPhoneActivity)
  {
    activity = paramValidationPhoneActivity;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    activity.setInputsEnabled(true);
    Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    activity.loadingView.setVisibility(View.GONE);
  }
}
