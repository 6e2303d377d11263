package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.MultiListView;

/**
 * Starts a new fetch on refresh (a pull, or a grade chosen) or load-more, only when no load is
 * already in progress. The catalogue shows no footer, so load-more does not come.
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
    onLoadMore();
  }
}
