package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.MultiListView;

/**
 * Starts a new fetch on load-more only when no load is already in progress. Refresh does nothing.
 */
class CatalogLoadMoreListener
  implements MultiListView.OnRefreshListener
{
  final VedioCatalogActivity activity;

  CatalogLoadMoreListener(VedioCatalogActivity paramVedioCatalogActivity)
  {
    activity = paramVedioCatalogActivity;
  }

  @Override
  public void onLoadMore()
  {
    if (!activity.showLoading)
      activity.registerDownloadReceiver();
  }

  @Override
  public void onRefresh()
  {
  }
}
