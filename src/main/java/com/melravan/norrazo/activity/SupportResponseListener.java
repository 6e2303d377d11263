/*
 * Handles a DianduChaciSupportInfo reply for BookCatalogActivity: supportsChaci is set when st
 * equals 1, the result is sent as a local broadcast with the extra is_support_chaci, and when
 * supported, the value given at construction is stored through SettingStore.setInt4.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.net.DianduChaciSupportRequest;

class SupportResponseListener
  implements Response.Listener
{
  final BookCatalogActivity activity;
  final int value;

  SupportResponseListener(BookCatalogActivity paramBookCatalogActivity, int paramInt)
  {
    activity = paramBookCatalogActivity;
    value = paramInt;
  }

  public void handleInfo(DianduChaciSupportRequest.DianduChaciSupportInfo paramDianduChaciSupportInfo)
  {
    // A null reply or null data returns early, so no broadcast is sent and supportsChaci keeps its
    // earlier value.
    if ((paramDianduChaciSupportInfo == null) || (paramDianduChaciSupportInfo.data == null))
      return;
    activity.supportsChaci = paramDianduChaciSupportInfo.data.st == 1;
    Intent localIntent = new Intent("com.melravan.norrazo.action.broadcast_diandu_chaci_request_finished");
    localIntent.putExtra("is_support_chaci", activity.supportsChaci);
    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(localIntent);
    // Stored only when supported; a false result leaves any earlier stored value in place.
    if (activity.supportsChaci)
      SettingStore.setInt4(activity.getApplicationContext(), value);
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleInfo((DianduChaciSupportRequest.DianduChaciSupportInfo)paramObject);
  }
}
