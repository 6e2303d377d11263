package com.youzan.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.youzan.sdk.Logger;
import com.youzan.sdk.c.constant.ApiConstants;

import java.util.List;
import java.util.Map;

/**
 * Keeps the shop session: the cookies the register call returns go to the WebView cookie store
 * for the shop's domain, so shop pages opened later know the user.
 */
@SuppressWarnings("deprecation")
public final class Tracker {
  private static final String SET_COOKIE_HEADER = "Set-Cookie";
  private static final String USER_ID_COOKIE = "youzan_user_id";
  /**
   * The leading dot scopes each cookie to the shop's domain and every subdomain, not only
   * UNION_INDEX_URL's host.
   */
  private static final String COOKIE_ATTRIBUTES = "; Domain=." + WebViewHelper.SHOP_DOMAIN + "; Path=/";

  /**
   * Set once the cookie store is ready; before Android 5.0 that takes a Context
   * (CookieSyncManager).
   */
  private static boolean initialized;

  /**
   * Joins the name=value part of every Set-Cookie header, e.g. "KDTSESSIONID=a1; nobody_sign=b2";
   * "" without any.
   */
  public static String buildCookies(Map<String, List<String>> headers) {
    StringBuilder cookies = new StringBuilder();
    if (headers != null) {
      for (Map.Entry<String, List<String>> header : headers.entrySet()) {
        // header names arrive in whatever case the server sent; the status line has a null name
        if (!SET_COOKIE_HEADER.equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
          continue;
        }
        for (String value : header.getValue()) {
          // Only the part before the first ';' is kept, which drops Path, Expires and the other
          // attributes.
          String pair = value == null ? "" : value.split(";", 2)[0].trim();
          // A value with no '=', or with an empty name such as "=x", is skipped.
          if (pair.indexOf('=') > 0) {
            cookies.append(cookies.length() > 0 ? "; " : "").append(pair);
          }
        }
      }
    }
    return cookies.toString();
  }

  /**
   * The cookie that names the shop user, in the same "name=value" form.
   */
  public static String buildCookie(String youzanUserId) {
    return USER_ID_COOKIE + "=" + youzanUserId;
  }

  /**
   * Stores "a=1; b=2" cookies for the shop's domain and writes them through to disk.
   */
  public static void saveCookie(Context context, String cookies) {
    if (TextUtils.isEmpty(cookies) || !ready(context)) {
      return;
    }
    CookieManager manager = CookieManager.getInstance();
    // setCookie takes one cookie per call, so the joined string is split back into pairs.
    for (String pair : cookies.split(";")) {
      if (pair.trim().length() > 0) {
        // Each pair gets the shop-wide Domain and Path attributes.
        manager.setCookie(ApiConstants.UNION_INDEX_URL, pair.trim() + COOKIE_ATTRIBUTES);
      }
    }
    // The flush makes the session survive a process exit before the WebView writes it.
    flushTracker();
  }

  /**
   * Removes every WebView cookie, the shop session with them.
   */
  public static void clearCookies(Context context) {
    if (!ready(context)) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On 5.0 and later the removal runs asynchronously, with no callback.
      CookieManager.getInstance().removeAllCookies(null);
    } else {
      CookieManager.getInstance().removeAllCookie();
    }
    flushTracker();
  }

  /**
   * Forgets the cookie store set-up; the next save or clear sets it up again.
   */
  public static void reset() {
    initialized = false;
  }

  /**
   * Sets the cookie store up for the shop's cookies. Before Android 5.0 a null context leaves it
   * unset.
   */
  public static void initTracker(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (context == null) {
        Logger.error("Context Is Null On initTracker");
        return;
      }
      CookieSyncManager.createInstance(context);
    }
    CookieManager.getInstance().setAcceptCookie(true);
    // Set only after set-up succeeds, so a null context before 5.0 is tried again on the next save
    // or clear.
    initialized = true;
  }

  /**
   * Writes the stored cookies to disk now rather than when the WebView gets to it.
   */
  public static void flushTracker() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().flush();
    } else if (initialized) {
      CookieSyncManager.getInstance().sync();
    }
  }

  private static boolean ready(Context context) {
    if (!initialized) {
      // The store is set up lazily, so callers need not call initTracker first.
      initTracker(context);
    }
    return initialized;
  }
}
