/*
 * Verifies a phone number with a code sent by text message. onCreate reads the number and an
 * option from the launching intent and finishes at once if either is empty; otherwise it binds the
 * views and asks the server for the first code. Both network calls build a form from the phone
 * number, add a token derived from a fixed prefix plus the submitted fields, lock the buttons and
 * show the loading view before queueing a non-cached request. Countdown ticks run through a
 * Handler that updateCountDown re-arms one second at a time.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.login.PhoneRequest;

import java.util.HashMap;
import java.util.Map;

public class ValidationPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Delay in milliseconds between countdown ticks; the countdown begins at COUNT_DOWN_SECONDS.
	 */
	private static final int TICK_DELAY_MS = 1000;
	private static final int COUNT_DOWN_SECONDS = 60;
	// 变量

	/**
	 * 收到验证码的号码
	 */
	String phoneNumber;

	/**
	 * Required intent extra; if it is empty, onCreate finishes before any view is inflated.
	 */
	String option;

	/**
	 * 倒计时
	 */
	int countDown = COUNT_DOWN_SECONDS;

	// 控件
	private Button nextButton;
	private View loginButton;
	// 重新获取
	View resendButton;
	private TextView phoneNumberView;
	EditText codeInput;
	TextView countDownView;
	private View backButton;

	View loadingView;

	private String countDownFormat;

	private Handler handler = new PhoneCountdownHandler(this);

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		AnalyticsHelper.trackEvent(this, "kkc_validation_resume");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phone_number");
		option = intent.getStringExtra("option");
		// phoneNumber feeds every request and every token. Returning right after finish skips
		// setContentView, so no view field is assigned in that case.
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(option)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_validation_phone);

		findViews();
		bindClickListeners();
		initPhoneDisplay();
	}

	/**
	 * 初始化电话号码
	 */
	private void initPhoneDisplay() {
		phoneNumberView.setText(phoneNumber);

		// Read once here, before the first request, because updateCountDown formats countDown with
		// it on every call.
		countDownFormat = UiUtil.getStringRes(this, R.string.count_down_info);
		// The first code is asked for on arrival; the countdown starts once it is sent.
		requestCode();
	}

	/**
	 * Hides resend, shows the remaining seconds and posts message 0 to handler after
	 * TICK_DELAY_MS; each call schedules exactly one further message.
	 */
	final void updateCountDown() {
		resendButton.setVisibility(View.GONE);
		countDownView.setVisibility(View.VISIBLE);
		countDownView.setText(String.format(countDownFormat, countDown));
		handler.sendEmptyMessageDelayed(0, TICK_DELAY_MS);
	}

	private void bindClickListeners() {
		nextButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Locks or unlocks next, login and resend together so no second request starts while one is
	 * pending; back stays clickable.
	 */
	void setInputsEnabled(boolean enable) {
		nextButton.setClickable(enable);
		loginButton.setClickable(enable);
		resendButton.setClickable(enable);
	}

	private void findViews() {
		resendButton = findViewById(R.id.btn_resend);
		phoneNumberView = (TextView) findViewById(R.id.tv_send_to_number);
		codeInput = (EditText) findViewById(R.id.et_code);
		countDownView = (TextView) findViewById(R.id.tv_count_down);
		nextButton = (Button) findViewById(R.id.btn_next);

		loginButton = findViewById(R.id.btn_login);
		loadingView = findViewById(R.id.view_loading_info);
		backButton = findViewById(R.id.btn_back);
	}

	// 函数

	@Override
	public void onClick(View v) {
		if (v.equals(nextButton)) {
			submitCode();
		} else if (v.equals(loginButton)) {
			// Opens the login screen without finishing this one, so back returns here.
			startActivity(new Intent(this, KKDictLoginActivity.class));
		} else if (v.equals(resendButton)) {
			requestCode();
		} else if (v.equals(backButton)) {
			finish();
		}
	}

	private void submitCode() {
		final String auth = codeInput.getText().toString();
		// Invalid input only shows the toast from isValidCode; nothing is sent.
		if (isValidCode(auth)) {
			verifyCode(auth);
		}
	}

	private void verifyCode(String auth) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("auth", auth);

		final StringBuilder tokenText = new StringBuilder();
		tokenText.append("TOKEN_SALT_PLACEHOLDER");
		// Token text is the prefix, then the phone, then the code. Its bytes use the platform
		// default charset before FileUtils3.toFileName turns them into the token string.
		tokenText.append(phoneNumber).append(auth);
		String signToken = FileUtils3.toFileName(tokenText.toString().getBytes());
		params.put("token", signToken);

		setInputsEnabled(false);
		final PhoneRequest request = new PhoneRequest(
				"https://auth.example/oauth/auth_phone.do", params,
				new PhoneSendResponseListener(this, auth),
				new PhoneSendErrorListener(this));
		// Caching is off, so each submit reaches the server instead of a stored response.
		request.setShouldCache(false);
		RequestQueueProvider.getQueue(this).add(request);
		loadingView.setVisibility(View.VISIBLE);
	}

	// 网络请求

	private void requestCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);

		final StringBuilder tokenText = new StringBuilder();
		tokenText.append("TOKEN_SALT_PLACEHOLDER");
		// Same token scheme as verifyCode but without the code: the prefix followed by the phone
		// only.
		tokenText.append(phoneNumber);
		String signToken = FileUtils3.toFileName(tokenText.toString().getBytes());
		params.put("token", signToken);

		setInputsEnabled(false);
		PhoneRequest request = new PhoneRequest(
				"https://auth.example/oauth/auth.do", params,
				new PhoneVerifyResponseListener(this), new PhoneSendErrorListener(
						this));
		request.setShouldCache(false);
		RequestQueueProvider.getQueue(this).add(request);
		loadingView.setVisibility(View.VISIBLE);
	}

	// 校验输入的验证码

	private boolean isValidCode(String auth) {
		// Exactly five characters are accepted: "1234" or "123456" fail with the toast. The
		// content is not checked, so "ab1cd" passes.
		if (TextUtils.isEmpty(auth) || auth.length() != 5) {
			UiUtil.showShortToastRes(getApplicationContext(),
					R.string.auth_input_null_short_prompt_text);
			return false;
		} else {
			return true;
		}
	}
}
