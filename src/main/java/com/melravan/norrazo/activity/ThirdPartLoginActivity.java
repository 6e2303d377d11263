/*
 * Offers sign-in through WeChat, Weibo or QQ, or through an account screen, and closes itself once
 * a sign-in succeeds. A platform button checks the network, sets isClicking and starts that
 * platform's login with one shared state listener. loginToServer logs the stored user out and
 * queues a tagged request carrying the platform's token and user id. Message codes posted to
 * LoginMessageHandler show a toast, end the platform sessions and re-arm the buttons. The screen
 * also finishes on a success status from a child activity or on a local success broadcast, and
 * onDestroy cancels the tagged requests.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.net.login.AbstractThirdPartyLogin;
import com.melravan.norrazo.utils.net.login.LoginThirdPartyRequest;
import com.melravan.norrazo.utils.net.login.QQLogin;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.melravan.norrazo.utils.net.login.WXInstance;
import com.melravan.norrazo.utils.net.login.WeiboLogin;

import java.lang.ref.WeakReference;

/**
 * 第三方登陆页面
 */
public class ThirdPartLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes posted to LoginMessageHandler; each known code selects one toast string, so the values
     * only need to differ from each other.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_LOGIN_FAIL = 101;
    private static final int MSG_QQ_FAIL = 102;
    private static final int MSG_WEIBO_FAIL = 103;
    private static final int MSG_WEIXIN_FAIL = 104;
    private static final int MSG_QQ_CANCEL = 105;
    private static final int MSG_WEIBO_CANCEL = 106;
    private static final int MSG_WEIXIN_CANCEL = 107;
    private static final int MSG_BBS_FAIL = 108;

    private View weixinButton, weiboButton, qqButton, kkDictButton, backButton;
    /**
     * Set on the first click and cleared in onActivityResult when no success status comes back,
     * when a login message is handled, when the server refuses the sign-in with a message, or
     * when there is no network, so every button but the back button works once per round trip.
     */
    boolean isClicking;
    UserManager userManager;
    /**
     * Appended to the service host in loginUrl; it is static because loginUrl is static.
     */
    private static final String LOGIN_THIRD_PATH = "/api/profile/loginByThird.do";
    private final String STATUS_KEY = "status";
    private final String NETWORK_KEY = "network";
    private final String THIRD_PARTY_KEY = "thirdparty";
    /**
     * Tag set on every request from loginToServer, so onDestroy can cancel the ones still queued
     * in one call.
     */
    private final Object requestTag = new Object();

    /**
     * Kept so onDestroy unregisters the same instance; it is null until onCreate registers it.
     */
    private LoginSuccessReceiver receiver;

    // 登陆状态回调接口
    private AbstractThirdPartyLogin.onThirdPartyLoginStateListener loginStateListener = new LoginStateListener(this);


    /**
     * Made in initManagers; it holds the activity only weakly, so a message that arrives after the
     * activity is gone is dropped.
     */
    LoginMessageHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_part_login);
        // Views are found before listeners are bound, and the handler exists before any click can
        // start a login.
        findViews();
        bindClickListeners();
        initManagers();
        registerLoginReceiver();
    }

    private void initManagers() {
        userManager = UserManager.getInstance(getApplicationContext());
        handler = new LoginMessageHandler(this);
    }


    private void bindClickListeners() {
        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        kkDictButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        backButton = findViewById(R.id.choose_book_button_back);
        weixinButton = findViewById(R.id.btn_weixin_login);
        weiboButton = findViewById(R.id.btn_weibo_login);
        qqButton = findViewById(R.id.btn_qq_login);
        kkDictButton = findViewById(R.id.btn_kkdict_login);
    }

    @Override
    public void onClick(View view) {

        // The back button works whatever the other buttons wait for.
        if (view.equals(backButton)) {
            finish();
        } else if (!isClicking) {
            // 防止重复点击，直到登陆结束后复位
            isClicking = true;
            // isClicking is set before the branch runs; each login method clears it again itself
            // when there is no network.
            if (view.equals(weixinButton)) {
                loginWeixin();
                AnalyticsHelper.trackEventWithParam(this,
                        "login_type", "login_type_key", "Weixin");
            } else if (view.equals(weiboButton)) {
                loginWeibo();
                AnalyticsHelper.trackEventWithParam(this,
                        "login_type", "login_type_key", "Weibo");
            } else if (view.equals(qqButton)) {
                loginQQ();
                AnalyticsHelper.trackEventWithParam(this,
                        "login_type", "login_type_key", "qq");
            } else if (view.equals(kkDictButton)) {
                // 账号登陆
                Intent i = new Intent(ThirdPartLoginActivity.this, KKDictLoginActivity.class);
                // There is no network check on this path. The account screen's result returns to
                // onActivityResult, which closes this screen on a STATUS extra and otherwise
                // clears isClicking.
                startActivityForResult(i, 0);
                AnalyticsHelper.trackEventWithParam(this,
                        "login_type", "login_type_key", "kkc");
            }
        }

    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 说明登陆成功。
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("STATUS"))) {
            finish();
        } else {
            // 交给weibo
            if (WeiboLogin.mSsoHandler != null) {
                // A result without a status is forwarded to the static Weibo handler while one is
                // set; onDestroy clears that field.
                WeiboLogin.mSsoHandler.a(requestCode, resultCode, data);
            }

            isClicking = false;
        }
    }

    // 微博登陆
    private void loginWeibo() {
        // The network is checked before a login object is made; without it a toast shows and
        // isClicking is cleared so a button can be tried again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
            isClicking = false;
        } else {
            WeiboLogin t = new WeiboLogin();
            t.setOnLoginStateListener(loginStateListener);
            t.doLogin(this);
        }
    }

    // 微信登陆
    private void loginWeixin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
            isClicking = false;
        } else {
            // The WeChat login is one shared instance, so its listener is replaced on each
            // attempt; it is started with the application context rather than the activity.
            WXInstance.getInstance().setOnLoginStateListener(loginStateListener);
            WXInstance.getInstance().doLogin(getApplicationContext());
        }
    }

    // QQ登陆
    private void loginQQ() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
            isClicking = false;
        } else {
            // A new QQ login object is made for each attempt, built on the application context but
            // started from the activity.
            QQLogin t = new QQLogin(getApplicationContext());
            t.setOnLoginStateListener(loginStateListener);
            t.doLogin(this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "login_resume");
    }

    // 在程序销毁的时候。
    @Override
    protected void onDestroy() {
        // Cleared before anything else so a later onActivityResult no longer forwards results to
        // it.
        WeiboLogin.mSsoHandler = null;

        super.onDestroy();

        // Platform sessions are ended and requests still queued under requestTag are cancelled, so
        // Volley delivers no response to a finished activity.
        logoutThirdParties();

        unregisterLoginReceiver();

        RequestQueue queue = RequestQueueProvider.getQueue(this);
        if (queue != null) {
            queue.cancelAll(requestTag);
        }
    }

    // 给回调者发取消消息。
    void sendLoginMessage(String type) {
        // Maps a platform type to its cancel code: "qq" to QQ, "sina" to Weibo, "weixin" to
        // WeChat. Any other type, or null, posts nothing, so isClicking stays set.
        if ("qq".equals(type)) {
            handler.sendEmptyMessage(MSG_QQ_CANCEL);
        } else if ("sina".equals(type)) {
            handler.sendEmptyMessage(MSG_WEIBO_CANCEL);
        } else if ("weixin".equals(type)) {
            handler.sendEmptyMessage(MSG_WEIXIN_CANCEL);
        }
    }

    // 登出QQ和微信。
    private void logoutThirdParties() {
        new QQLogin(getApplicationContext()).doLogout();
        WXInstance.getInstance().quit();
    }

    /**
     * The stored user is logged out first, whatever the server answers. The response listener gets
     * the activity and the platform type, and the error listener gets the activity. With no
     * request queue nothing is sent and isClicking stays set.
     */
    final void loginToServer(String thirdPartyType, String oToken, String thirdPartyId) {

        userManager.logout();

        String url = loginUrl(thirdPartyType, oToken, thirdPartyId);

        LoginThirdPartyRequest request = new LoginThirdPartyRequest(url, new ThirdPartLoginResponse(this, thirdPartyType),
                new ThirdPartLoginErrorListener(this));

        request.setTag(requestTag);

        RequestQueue queue = RequestQueueProvider.getQueue(this);
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * The server login of a platform's token and user id; KKDictLoginActivity signs in through it
     * too.
     */
    static String loginUrl(String thirdPartyType, String oToken, String thirdPartyId) {
        String url = "https://service.example" + LOGIN_THIRD_PATH;
        // Parameters go on in a fixed order: thirdType, accessToken, thirdUserId, primary,
        // platform, appVer, and last the random parameter; StrUtil decides how each is joined.
        url = StrUtil.addUrlParam(url, "thirdType", thirdPartyType);
        url = StrUtil.addUrlParam(url, "accessToken", oToken);
        url = StrUtil.addUrlParam(url, "thirdUserId", thirdPartyId);
        // 代表是否作为主账号登陆
        url = StrUtil.addUrlParam(url, "primary", "1");
        url = StrUtil.addUrlParam(url, "platform", "android");
        url = StrUtil.addUrlParam(url, "appVer", GlobalConfig.getVersionName());
        return StrUtil.appendRandomParam(url);
    }

    /**
     * Static, with a weak reference, so messages left in the queue do not keep a destroyed
     * activity in memory.
     */
    static class LoginMessageHandler extends Handler {
        private final WeakReference<ThirdPartLoginActivity> activityRef;

        public LoginMessageHandler(ThirdPartLoginActivity activity) {
            activityRef = new WeakReference<ThirdPartLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdPartLoginActivity t = activityRef.get();
            if (t == null) {
                return;
            }

            // An unknown code leaves resId at 0, so no toast shows, yet the logout and button
            // reset below still run; e.g. what = 999 only re-arms the buttons.
            int resId = 0;
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    resId = R.string.login_success;
                    break;
                case MSG_LOGIN_FAIL:
                    resId = R.string.login_fail;
                    break;
                case MSG_QQ_FAIL:
                    resId = R.string.login_qq_fail;
                    break;
                case MSG_WEIBO_FAIL:
                    resId = R.string.login_weibo_fail;
                    break;
                case MSG_WEIXIN_FAIL:
                    resId = R.string.login_weixin_fail;
                    break;
                case MSG_QQ_CANCEL:
                    resId = R.string.login_qq_cancle;
                    break;
                case MSG_WEIBO_CANCEL:
                    resId = R.string.login_weibo_cancle;
                    break;
                case MSG_WEIXIN_CANCEL:
                    resId = R.string.login_weixin_cancle;
                    break;
                case MSG_BBS_FAIL:
                    resId = R.string.login_bbs_fail;
                    break;
            }

            if (resId != 0) {
                t.showToast(resId);
            }

            // 统一在这退出第三方登陆。
            t.logoutThirdParties();
            // Re-arms the platform buttons for a new login.
            t.isClicking = false;
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent through it inside this app
     * reach the receiver.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("param_login_success_getuserinfo");
        receiver = new LoginSuccessReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterLoginReceiver() {
        // Null only when registration never ran.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    // 登陆成功的广播。
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check repeats it.
            if (intent.getAction().equals("param_login_success_getuserinfo")) {
                finish();
            }
        }
    }
}
