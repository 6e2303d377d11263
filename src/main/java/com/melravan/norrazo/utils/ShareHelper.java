package com.melravan.norrazo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.melravan.norrazo.R;

/**
 * Shares a text (title, content and link) the way Android hands content to another app: an
 * ACTION_SEND intent, sent straight to the platform's app when it is installed, else through the
 * system chooser. Only text travels; the image arguments are not attached.
 */
public class ShareHelper {
	/**
	 * handleActivityResult matches on this code. Keep it distinct from the activity's other
	 * request codes.
	 */
	private static final int REQUEST_SHARE = 0x5a1;

	/** Web pages send these as ordinals: keep the order. */
	public enum SharePlatform {
		/**
		 * Both WeChat entries target the same package, so the sent intent is the same for either.
		 */
		WEIXIN_CIRCLE("com.tencent.mm"),
		WEIXIN("com.tencent.mm"),
		QQ("com.tencent.mobileqq"),
		QZONE("com.qzone"),
		SINA("com.sina.weibo");

		final String packageName;

		SharePlatform(String packageName) {
			this.packageName = packageName;
		}
	}

	private final Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * drawableRes and imageUrl are dropped; only the text is shared.
	 */
	public void share(SharePlatform platform, String title, String content, int drawableRes,
			String url) {
		share(platform, title, content, url);
	}

	public void share(SharePlatform platform, String title, String content, String imageUrl,
			String url) {
		share(platform, title, content, url);
	}

	/**
	 * The share apps give no reliable result; only an explicit RESULT_OK is reported.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
			Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
		}
	}

	private void share(SharePlatform platform, String title, String content, String url) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(content)) {
			text.append(content);
		}
		if (!TextUtils.isEmpty(url)) {
			// The newline goes only between the two parts. For example, content "Hi" and url "u"
			// give "Hi\nu", and both empty give "".
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());

		// The package is set on a copy, so the chooser gets the intent without it.
		Intent target = new Intent(intent).setPackage(platform.packageName);
		if (target.resolveActivity(activity.getPackageManager()) == null) {
			target = Intent.createChooser(intent, title);
		}
		try {
			// Catching this shows a toast instead of crashing when no activity takes the intent.
			activity.startActivityForResult(target, REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.share_faild, Toast.LENGTH_SHORT).show();
		}
	}
}
