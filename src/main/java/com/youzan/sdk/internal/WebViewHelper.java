package com.youzan.sdk.internal;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * WebView settings and checks for shop pages.
 */
public final class WebViewHelper {

  /**
   * The shop's domain; its pages are served from it and its subdomains (wap.koudaitong.com).
   */
  static final String SHOP_DOMAIN = "koudaitong.com";

  /**
   * Lets Chrome DevTools inspect the app's web views (Android 4.4 and later; ignored before).
   */
  public static void setDebugMode(boolean debug) {
    // The setting exists only from API 19.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(debug);
    }
  }

  /**
   * Asks the shop page in the web view to open its share panel.
   */
  public static void triggerShare(WebView webView) {
    WebBridge.triggerShare(webView);
  }

  /**
   * @return true for an http or https URL on the shop's domain or one of its subdomains
   */
  public static boolean isSupportedUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String host = uri.getHost();
    // Matching "." + SHOP_DOMAIN rather than a bare suffix keeps a host such as "xkoudaitong.com"
    // out; the host is lower-cased because hosts compare case-insensitively.
    return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
        && (host.equalsIgnoreCase(SHOP_DOMAIN) || host.toLowerCase().endsWith("." + SHOP_DOMAIN));
  }
}
