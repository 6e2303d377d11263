/*
 * Shows the about screen with the app version prefixed by "v", a back button that closes the
 * screen, and an update button. The update button asks the Bugly Beta module to check for an
 * upgrade only when a network is available, and otherwise shows a short toast. One listener
 * handles both buttons and tells them apart by identity.
 */
package com.melravan.norrazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.beta.Beta;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.NetworkUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private  Button backButton;
	private  Button updateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);

		backButton = (Button) findViewById(R.id.button_back);
		TextView verTextView = (TextView) findViewById(R.id.version_tv_id);
		updateButton = (Button) findViewById(R.id.button_check_update);
		verTextView.setText("v" + GlobalConfig.getVersionName());

		backButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);

	}

	/**
	 * Set before super.onResume because the base class reads the stored value there, so false is
	 * applied to the status bar on this resume.
	 */
	@Override
	protected void onResume() {
		setStatusBarDark(false);
		super.onResume();
		AnalyticsHelper.trackEvent(this, "about_resume");
	}

	@Override
	public void onClick(View view) {

		if (view.equals(backButton)) {//返回
			finish();
		} else if (view.equals(updateButton)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.about_without_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				Beta.checkUpgrade(true,true);
			}

		}
	}

}
