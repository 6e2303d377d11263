/*
 * Sends events into the loaded page by running javascript: URLs that call
 * window.YouzanJSBridge.trigger; a null WebView or profile is only logged.
 */
package com.youzan.sdk.internal;

import android.webkit.WebView;

import com.youzan.sdk.Logger;
import com.youzan.sdk.UserInfo;

/**
 * User info javascript bridge.
 */
public class WebBridge {

  /**
   * Pass user info to html document
   */
  public static void passUserInfoToJs(WebView webView, UserInfo profile) {
    if (webView != null && profile != null) {
      // The toJson output is inlined as the object argument, relying on its escaping to keep the
      // script valid.
      webView.loadUrl("javascript:" + "window.YouzanJSBridge.trigger(\"userInfoReady\"," + profile.toJson()
          + ")");
    } else {
      Logger.error("WebView Is Null On passUserInfoToJs");
    }
  }

  public static void triggerShare(WebView webView) {
    if (webView != null) {
      webView.loadUrl("javascript:" + "window.YouzanJSBridge.trigger('share')");
    } else {
      Logger.error("WebView Is Null On sharePage");
    }
  }
}
