/*
 * Hosts the page given by the url extra in a WebView with JavaScript, DOM storage and
 * script-opened windows enabled, and finishes at once if no url is given. The page calls into
 * JsBridge under JS_BRIDGE_NAME. Each bridge method wraps its arguments in a Message for
 * ShareMessageHandler, which closes the page, shares through ShareHelper or broadcasts a download
 * request. HostFilterWebViewClient loads a request only when its host matches the host list, and
 * JsWebChromeClient turns page alerts and confirms into app dialogs. Activity results go on to
 * ShareHelper.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.ShareHelper;
import com.melravan.norrazo.utils.ShareHelper.SharePlatform;
import com.melravan.norrazo.view.MessageDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventActivity extends BaseActivity {

    // 启动Activity的URL参数KEY
    public static final String EXTRA_URL = "url";
    // javascript接口中可供调用对象的名称
    private static final String JS_BRIDGE_NAME = "kkdict";

    // 各个消息的消息ID
    private static final int MSG_FINISH = 1;
    /**
     * Codes shared by JsBridge and ShareMessageHandler; each must stay distinct for the switch to
     * route correctly.
     */
    private static final int MSG_DEFAULT_SHARE = 2;
    private static final int MSG_CUSTOM_SHARE = 3;
    private static final int MSG_DOWNLOAD = 4;

    // UI相关对象
    private WebView webView;

    // 内部对象
    private JsBridge jsBridge;
    private ShareMessageHandler messageHandler;
    private ShareHelper shareHelper;
    /**
     * Read once in onCreate. A non-empty list lets only matching hosts load, and an empty one lets
     * every host load.
     */
    private List<String> blockedHosts;

    // 参数
    private String url;
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);

        // 初始化参数
        url = getIntent().getStringExtra(EXTRA_URL);
        // When true, back also starts MainActivity before this page finishes.
        fromSplash = getIntent().getBooleanExtra("from_splash", false);

        if (TextUtils.isEmpty(url)) {
            // With no url the page finishes before any field or view is set up.
            finish();
        } else {
            // 初始化字段
            jsBridge = new JsBridge();
            messageHandler = new ShareMessageHandler();
            shareHelper = new ShareHelper(this);

            // 初始化UI
            webView = (WebView)findViewById(R.id.web_content);
            // Read before the client is installed, since shouldInterceptRequest checks this list
            // on every request.
            blockedHosts = FileUtils3.getHostWhitelist(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // 允许JS自动打开新窗口
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // javascript接口
            webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
            // 拦截不在名单中的域名请求
            webView.setWebViewClient(new HostFilterWebViewClient());
            // 处理网页的alert和confirm
            webView.setWebChromeClient(new JsWebChromeClient());
            // 最后载入URL
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it, so
        // back lands on the main screen.
        if (fromSplash) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to shareHelper without filtering.
        shareHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private class JsBridge {
        // 请保留，此方法用于网页
        @JavascriptInterface
        public void close() {
            messageHandler.sendEmptyMessage(MSG_FINISH);
        }

        // 用于默认分享
        @JavascriptInterface
        public void shareDefault(int target) {
            // target is autoboxed into msg.obj and unboxed again by the handler.
            Message msg = new Message();
            msg.what = MSG_DEFAULT_SHARE;
            msg.obj = target;
            messageHandler.sendMessage(msg);
        }

        // 用于custom分享
        @JavascriptInterface
        public void customShare(int target, String content, String title, String imageURL,
                String url) {

            ShareData data = new ShareData();
            Log.d("newshare_", "target: " + target);
            // The page's number indexes the enum in declaration order, so reordering SharePlatform
            // changes which platform a number selects. A number outside the range throws here on
            // the bridge thread.
            data.platform = SharePlatform.values()[target];
            data.title = title;
            data.content = content;
            data.imageUrl = imageURL;
            data.targetUrl = url;

            Message msg = new Message();
            msg.what = MSG_CUSTOM_SHARE;
            msg.obj = data;
            messageHandler.sendMessage(msg);
        }

        // 用于下载
        @JavascriptInterface
        public void download(String url) {

            Message msg = new Message();
            msg.what = MSG_DOWNLOAD;
            msg.obj = url;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Holder that carries one custom share request from the bridge thread to the handler.
     */
    private class ShareData {
        public SharePlatform platform;
        public String title;
        public String content;
        public String imageUrl;
        public String targetUrl;
    }

    /**
     * 处理网页调用消息的Handler
     */
    private class ShareMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("newshare_", "handleMessage: " + msg.what);
            switch (msg.what) {

                // 关闭Webview所在的页面
                case MSG_FINISH:
                    finish();
                    break;

                // 默认分享
                case MSG_DEFAULT_SHARE:
                    int shareTarget = (Integer)msg.obj;
                    Log.d("newshare_", "AM_DEFAULT_SHARE: " + shareTarget);

                    // Numbers from the page are compared with enum ordinals, so the page must send
                    // the ordinal of the wanted platform. Any other number is only logged.
                    if (shareTarget == SharePlatform.WEIXIN_CIRCLE.ordinal()) {
                        String title = getString(R.string.app_internal_name);
                        String content = getString(R.string.app_internal_name);

                        shareHelper.share(SharePlatform.WEIXIN_CIRCLE, title, content,
                                R.drawable.share_image, "http://media.cdn.example/share/index.html");

                    } else if (shareTarget == SharePlatform.WEIXIN.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.app_internal_name);

                        shareHelper.share(SharePlatform.WEIXIN, title, content, R.drawable.share_image, "http://media.cdn.example/share/index.html");

                    } else if (shareTarget == SharePlatform.QQ.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_other);

                        shareHelper.share(SharePlatform.QQ, title, content,
                                R.drawable.share_image_qq, "http://media.cdn.example/share/index.html");
                    } else {
                        Logger.logUnknown();
                    }
                    break;

                // 分享目标为第三方
                case MSG_CUSTOM_SHARE:
                    ShareData shareData = (ShareData)msg.obj;
                    SharePlatform target = shareData.platform;
                    String title = shareData.title;
                    String content = shareData.content;
                    String imageURL = shareData.imageUrl;
                    String targetURL = shareData.targetUrl;
                    if (target == SharePlatform.WEIXIN_CIRCLE) {
                        shareHelper.share(target, title, content, imageURL, targetURL);
                    } else if (target == SharePlatform.WEIXIN || target == SharePlatform.QZONE
                            || target == SharePlatform.QQ) {
                        // For these three platforms, content is passed before title, the reverse
                        // of the branch above.
                        shareHelper.share(target, content, title, imageURL, targetURL);
                    } else if (target == SharePlatform.SINA) {
                        // This platform gets empty content and an empty target url, with the share
                        // link appended straight to the title text.
                        shareHelper.share(target, "", title + "http://media.cdn.example/share/index.html", imageURL, "");
                    } else {
                        Log.d("newshare_", "AM_CUSTOM_SHARE: else");
                    }
                    break;

                case MSG_DOWNLOAD:
                    // Sent with sendBroadcast rather than LocalBroadcastManager, so it goes
                    // through the system to any receiver registered for this action.
                    Intent intent = new Intent("com.melravan.norrazo.action_broadcast_download_file");
                    intent.putExtra("param_download_url", (String)msg.obj);
                    sendBroadcast(intent);
                    break;

                default:
                    Logger.logUnknownWhat(msg.what);
                    break;
            }
        }

    }

    private class HostFilterWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Group 2 is everything after the scheme up to the first slash, question mark, hash or
            // backslash, for example img.example.com when a path follows it.
            String patternstr = "^(https?://)([^/?#\\\\]*)";
            Pattern pattern = Pattern.compile(patternstr, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            String host = "";
            if (matcher.find()) {
                host = matcher.group(2);
            }

            // URLs that are not http or https, such as data or file URLs, yield no host and load
            // normally.
            if (TextUtils.isEmpty(host)) {
                return null;
            }

            // 名单非空时，不在名单中的域名返回空响应
            if (blockedHosts.size() > 0) {
                for (String temp : blockedHosts) {
                    // A host passes when it equals an entry or ends with that entry after a dot.
                    // For entry example.com, img.example.com passes but badexample.com does not.
                    if (host.equals(temp) || host.endsWith(temp.startsWith(".") ? temp : "." + temp)) {
                        return null;
                    }
                }
                // Returning an empty response instead of null stops the WebView from fetching
                // anything from a host outside the list.
                return new WebResourceResponse(null, null, null);
            }
            return null;
        }

    }

    class JsWebChromeClient extends WebChromeClient {
        private JsWebChromeClient() {}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (!isFinishing()) {
                MessageDialog dialog = new MessageDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setShowCancel(false);
                dialog.setPositiveText(R.string.ok);
                dialog.setPositiveListener(new EventJsConfirmClickListener(this, result, dialog));
                dialog.setOnCancelListener(new EventJsCancelListener(this, result));
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The positive button, the negative button and the back-key cancel each get a listener
            // holding the JsResult, so every way of closing the dialog reaches one of them.
            if (!isFinishing()) {
                MessageDialog dialog = new MessageDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);
                dialog.setNegativeListener(new EventJsCancelClickListener(this, result, dialog));
                dialog.setPositiveListener(new EventJsConfirmClickListener(this, result, dialog));
                dialog.setOnCancelListener(new EventJsCancelListener(this, result));
                dialog.show();
            }
            return true;
        }
    }

}
