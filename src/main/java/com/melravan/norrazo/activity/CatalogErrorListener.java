/*
 * On a failed catalogue request, the list's pull and footer states are reset after a delay, the
 * list and the loading view are hidden, and the reload button is shown in their place.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CatalogErrorListener
  implements Response.ErrorListener
{
  final VedioCatalogActivity activity;

  CatalogErrorListener(VedioCatalogActivity paramVedioCatalogActivity)
  {
    activity = paramVedioCatalogActivity;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    activity.listView.resetAfterDelay();
    activity.listView.resetFooterAfterDelay();
    activity.listView.setVisibility(View.GONE);
    activity.loadingView.setVisibility(View.GONE);
    activity.reloadButton.setVisibility(View.VISIBLE);
  }
}
