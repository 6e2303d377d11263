package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.net.LoginRequest;
import com.melravan.norrazo.utils.net.login.LoginThirdPartyRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号登陆: phone number and password. The login server answers an access token, which then signs
 * in to the app's server the same way a third-party login does, as login type "kk".
 */
public class KKDictLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes the listeners send to the handler; each shows one toast.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_NETWORK_ERROR = 101;
    private static final int MSG_LOGIN_FAIL = 108;

    private static final String LOGIN_URL = "https://auth.example/oauth/login.do";
    private static final String LOGIN_TYPE = "kk";

    /** Analytics keys of the login errors. */
    final String statusKey = "status";
    final String networkKey = "network";

    private EditText phoneInput;
    private EditText passwordInput;
    View passwordClearButton;
    private View loginButton;
    private View backButton;
    private View registerButton;
    private View forgetPasswordButton;
    View loadingView;

    /** The phone number the login server accepted; it is the user id of the server login. */
    private String phoneNumber;

    /** Tags this page's requests so onDestroy can cancel the ones still running. */
    private final Object requestTag = new Object();

    /**
     * The handler is created with the activity, so it handles messages on that thread's looper.
     */
    Handler handler = new LoginMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkdict_login);

        backButton = findViewById(R.id.btn_back);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordClearButton = findViewById(R.id.btn_password_cancel);
        loginButton = findViewById(R.id.btn_login);
        loadingView = findViewById(R.id.view_loading_info);
        registerButton = findViewById(R.id.btn_register);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);

        passwordClearButton.setVisibility(View.GONE);
        passwordInput.addTextChangedListener(new ClearButtonTextWatcher(this));
        backButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "kkc_login_resume");
    }

    @Override
    protected void onDestroy() {
        // Volley delivers no response for a cancelled request, so no listener touches this page
        // after it is destroyed.
        super.onDestroy();
        RequestQueue queue = RequestQueueProvider.getQueue(this);
        if (queue != null) {
            queue.cancelAll(requestTag);
        }
    }

    @Override
    public void onClick(View v) {
        // equals on views compares identity, so only these exact buttons match.
        if (v.equals(loginButton)) {
            login();
        } else if (v.equals(passwordClearButton)) {
            passwordInput.setText("");
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(registerButton)) {
            validatePhone("register");
        } else if (v.equals(forgetPasswordButton)) {
            validatePhone("reset_password");
        }
    }

    /**
     * A new account and a forgotten password both go through the SMS code check of the typed phone
     * and then set a password; option tells the two apart.
     */
    private void validatePhone(String option) {
        final String phone = phoneInput.getText().toString().trim();
        // Only the length is checked: exactly 11 characters after trimming, digits or not.
        if (phone.length() != 11) {
            showToast(R.string.input_11_phone_number);
            return;
        }
        Intent intent = new Intent(this, ValidationPhoneActivity.class);
        intent.putExtra("phone_number", phone);
        intent.putExtra("option", option);
        startActivity(intent);
    }

    /**
     * true enables the inputs and the login button again, false locks them while a request runs.
     */
    final void setLoading(boolean enabled) {
        phoneInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        loginButton.setEnabled(enabled);
    }

    private void login() {
        final String phone = phoneInput.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces are sent as part of it.
        final String password = passwordInput.getText().toString();
        if (phone.length() != 11) {
            showToast(R.string.input_11_phone_number);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.input_your_password);
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        // The number is saved only after the checks pass. loginWithAccessToken later sends it as
        // the user id, so it belongs to the phone whose token comes back.
        phoneNumber = phone;

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        LoginRequest request = new LoginRequest(LOGIN_URL, params,
                new PhoneLoginResponseListener(this), new LoginErrorListener(this));
        send(request);
    }

    /**
     * Signs in to the app's server with the access token of the phone login; the reply goes to
     * ThirdPartyLoginResponseListener, which stores the user and closes this page.
     */
    final void loginWithAccessToken(String accessToken) {
        // The server login gets the type "kk", the access token and the accepted phone number.
        String url = ThirdPartLoginActivity.loginUrl(LOGIN_TYPE, accessToken, phoneNumber);
        LoginThirdPartyRequest request = new LoginThirdPartyRequest(url,
                new ThirdPartyLoginResponseListener(this), new LoginNetworkErrorListener(this));
        send(request);
    }

    private void send(Request<?> request) {
        // Caching is off so every login attempt reaches the server.
        request.setShouldCache(false);
        request.setTag(requestTag);
        // The inputs stay locked and the loading view stays shown until setLoading(true) is called
        // again.
        setLoading(false);
        loadingView.setVisibility(View.VISIBLE);
        RequestQueueProvider.getQueue(this).add(request);
    }

    /**
     * Holds the activity weakly; a message that arrives after it is gone is dropped.
     */
    static class LoginMessageHandler extends Handler {
        /**
         * The activity is held weakly so that queued messages do not keep a destroyed activity
         * alive.
         */
        private final WeakReference<KKDictLoginActivity> activityRef;

        LoginMessageHandler(KKDictLoginActivity activity) {
            activityRef = new WeakReference<KKDictLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KKDictLoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    activity.showToast(R.string.login_success);
                    break;
                case MSG_NETWORK_ERROR:
                    activity.showToast(R.string.login_fail);
                    break;
                case MSG_LOGIN_FAIL:
                    activity.showToast(R.string.login_bbs_fail);
                    break;
            }
        }
    }
}
