package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.net.login.PhoneRequest;
import com.melravan.norrazo.utils.net.login.PhoneResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码: the step after the SMS code check. The password, typed twice, is set for the checked
 * phone; the account login page then opens.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both bounds are inclusive: 6 and 20 characters pass.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;
	private static final int MAX_PASSWORD_LENGTH = 20;

	private String phoneNumber;
	/** The SMS code ValidationPhoneActivity checked; the server checks it again with the password. */
	private String messageCode;

	private EditText passwordInput;
	private EditText secondPasswordInput;
	private View nextButton;
	private View backButton;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phone_number");
		messageCode = intent.getStringExtra("message_code");
		// Both extras are required, as in ValidationPhoneActivity.
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(messageCode)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_set_password);

		backButton = findViewById(R.id.btn_back);
		passwordInput = (EditText) findViewById(R.id.et_password);
		secondPasswordInput = (EditText) findViewById(R.id.et_second_password);
		nextButton = findViewById(R.id.btn_next);
		loadingView = findViewById(R.id.view_loading_info);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.trackEvent(this, "kkc_set_password_resume");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(nextButton)) {
			submitPassword();
		} else if (v.equals(backButton)) {
			finish();
		}
	}

	private void submitPassword() {
		final String password = passwordInput.getText().toString();
		if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
			showToast(R.string.input_6_8_number_or_word);
			return;
		}
		// Checked only after the length, so a password of the wrong length reports its length, not
		// a mismatch.
		if (!password.equals(secondPasswordInput.getText().toString())) {
			showToast(R.string.second_password_error);
			return;
		}
		if (!checkNetwork()) {
			return;
		}

		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		// The code goes to the server again together with the new password.
		params.put("auth", messageCode);
		params.put("password", password);
		// Signed like the code check: a digest over the fixed prefix, the phone and the code.
		final StringBuilder tokenText = new StringBuilder();
		tokenText.append("TOKEN_SALT_PLACEHOLDER");
		tokenText.append(phoneNumber).append(messageCode);
		params.put("token", FileUtils3.toFileName(tokenText.toString().getBytes()));

		PhoneRequest request = new PhoneRequest("https://auth.example/oauth/set_password.do", params,
				new Response.Listener<PhoneResp>() {
					@Override
					public void onResponse(PhoneResp response) {
						onPasswordResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setInputsEnabled(true);
						loadingView.setVisibility(View.GONE);
						showToast(R.string.common_network_error);
					}
				});
		// The response is not kept in the request cache.
		request.setShouldCache(false);
		// Inputs are locked while the request runs so the password cannot be changed or sent
		// twice; both the response and the error path unlock them.
		setInputsEnabled(false);
		loadingView.setVisibility(View.VISIBLE);
		RequestQueueProvider.getQueue(this).add(request);
	}

	/**
	 * 200 opens the account login, -600 (wrong code) and -601 (refused input) show the server's
	 * message, anything else a network error.
	 */
	private void onPasswordResponse(PhoneResp response) {
		// Unlocked for every status, so a refused password can be edited and sent again.
		setInputsEnabled(true);
		loadingView.setVisibility(View.GONE);
		final int status = response.getStatus();
		if (status == 200) {
			// Back to the account login that started the phone check, closing the check on the way.
			startActivity(new Intent(this, KKDictLoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		} else if (status == -600 || status == -601) {
			Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			showToast(R.string.common_network_error);
		}
	}

	private void setInputsEnabled(boolean enabled) {
		passwordInput.setEnabled(enabled);
		secondPasswordInput.setEnabled(enabled);
		// setClickable rather than setEnabled, so the button keeps its look while it ignores taps.
		nextButton.setClickable(enabled);
	}
}
