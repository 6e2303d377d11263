/*
 * Shows the user agreement page in a WebView with JavaScript on and limits which hosts it may load
 * from. The host of each resource request is taken from its URL. When the allowlist from
 * FileUtils3 is non-empty, a host not on it gets an empty response, while an empty list or an
 * unreadable host lets the request load.
 */
package com.melravan.norrazo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils3;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {
    private final static String PROTOCOL_URL = "https://protocol.example/pages/lisence-mobile.html";

    private Button backButton;
    private WebView webView;

    /**
     * Loaded once in onCreate before the page; an empty list turns the host check off.
     */
    private List<String> allowedHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);

        backButton = (Button) findViewById(R.id.button_back);
        webView = (WebView) findViewById(R.id.web_content);

        // 设置页面背景色
        findViewById(R.id.user_protocol_root).setBackgroundResource(R.color.main_color_boy);

        backButton.setOnClickListener(this);

        allowedHosts = FileUtils3.getHostWhitelist(this);

        // JavaScript is turned on for the protocol page, which is loaded over HTTPS.
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so the first request is already checked.
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(PROTOCOL_URL);
    }

    @Override
    protected void onResume() {
        setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, "user_protocol_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    private class ProtocolWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Matcher matcher = Pattern.compile("^(https?://)([^/?#\\\\]*)", Pattern.CASE_INSENSITIVE)
                    .matcher(url);
            String host = "";
            // 先取host
            if (matcher.find()) {
                host = matcher.group(2);
            }
            // 如果host是空的
            if (TextUtils.isEmpty(host)) {
                // Returning null lets the WebView load the request normally.
                return null;
            } else {
                // 如果有白名单
                if (allowedHosts.size() > 0) {
                    // 判断host是否在白名单
                    Iterator<String> it = allowedHosts.iterator();
                    while (it.hasNext()) {
                        // E.g. a listed "example.com" passes example.com and cdn.example.com but
                        // not badexample.com; a listed ".example.com" passes only its subdomains.
                        String tmp = it.next();
                        // Matches the listed host itself or one of its real subdomains.
                        if (host.equals(tmp) || host.endsWith(tmp.startsWith(".") ? tmp : "." + tmp)) {
                            return null;
                        }
                    }
                    // 不在?不可用
                    return new WebResourceResponse(null, null, null);
                } else {
                    return null;
                }
            }
        }
    }
}
