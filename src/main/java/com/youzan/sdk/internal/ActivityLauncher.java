package com.youzan.sdk.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youzan.sdk.Logger;

/**
 * Opens the URLs a shop page cannot show itself: app schemes such as Alipay's payment links.
 */
public final class ActivityLauncher {
  private static final String MARKET_URL = "market://details?id=";

  /**
   * Web (http, https) URLs are left to the web view. Other URLs start the app that handles them,
   * for a result (payments report back). An Alipay URL without Alipay installed opens Alipay's
   * app-store page instead when storeFront is true.
   *
   * @return true when an activity was started, false when the caller should handle the URL
   */
  public static boolean openUrl(Activity activity, String url, boolean storeFront) {
    // With no activity or no URL there is nothing to start, so the caller keeps the URL.
    if (activity == null || TextUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    // A URL with no scheme, such as a relative one, is left to the caller as a web URL is.
    if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
      return false;
    }
    // The scheme is matched case-insensitively, so "ALIPAYS" also counts as Alipay.
    if (scheme.toLowerCase().startsWith("alipay")
        && !AppUtils.isPackageInstalled(activity, AppUtils.ALIPAY_PACKAGE)) {
      if (!storeFront) {
        return false;
      }
      // The Alipay URL itself is dropped, and only the store page opens.
      uri = Uri.parse(MARKET_URL + AppUtils.ALIPAY_PACKAGE);
    }
    try {
      // Started for a result so the payment app's answer comes back to this activity.
      activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), AppUtils.nextRequestCode());
      return true;
    } catch (ActivityNotFoundException e) {
      Logger.error("No Activity For " + uri);
      return false;
    }
  }
}
