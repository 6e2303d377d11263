/*
 * Handles a successful catalogue response: a non-empty data list becomes the activity's items and
 * is bound through a new CatalogAdapter, while a null or empty result shows the reload button
 * instead. The loading view is hidden and the list's reset calls run in both cases.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

class CatalogResponseListener
  implements Response.Listener
{
  final VedioCatalogActivity activity;

  CatalogResponseListener(VedioCatalogActivity paramVedioCatalogActivity)
  {
    activity = paramVedioCatalogActivity;
  }

  public void handleCatalog(VedioCatalogRequest.VedioCatalog paramVedioCatalog)
  {
    activity.loadingView.setVisibility(View.GONE);
    if ((paramVedioCatalog != null) && (paramVedioCatalog.data != null) && (paramVedioCatalog.data.size() != 0))
    {
      activity.listView.setVisibility(View.VISIBLE);
      activity.catalogItems = paramVedioCatalog.data;
      activity.adapter = activity.new CatalogAdapter();
      activity.listView.setAdapter(activity.adapter);
      // Cleared only when items arrived; on an empty result it keeps its earlier value, and
      // CatalogLoadMoreListener fetches only while it is false.
      activity.showLoading = false;
    }
    else
    {
      activity.reloadButton.setVisibility(View.VISIBLE);
    }
    activity.listView.resetAfterDelay();
    activity.listView.resetFooterAfterDelay();
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleCatalog((VedioCatalogRequest.VedioCatalog)paramObject);
  }
}
