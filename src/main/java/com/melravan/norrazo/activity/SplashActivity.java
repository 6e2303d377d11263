package com.melravan.norrazo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melravan.norrazo.R;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.dict.zh.ChineseWordDatabase;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.view.SplashView;

import java.io.File;

/**
 * The launcher: shows SplashView while the shipped textbook catalogue and the Chinese/basics
 * dictionary are put in place; SplashView opens MainActivity once this is done and its delay is
 * over. A failure leaves the splash showing its prompt.
 */
public class SplashActivity extends Activity {
	/** The shipped databases take a few kilobytes; less room than this counts as a full card. */
	private static final long MIN_FREE_BYTES = 1024 * 1024;

	private SplashView splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashView = (SplashView) getLayoutInflater().inflate(R.layout.activity_splash, null);
		setContentView(splashView);
		// The splash stays in its updating state until the background work below reports back.
		splashView.setIsUpdating(true);
		// The install reads and writes files, so it runs off the main thread; onPostExecute runs
		// back on the main thread.
		new AsyncTask<Void, Void, int[]>() {
			@Override
			protected int[] doInBackground(Void... params) {
				return update();
			}

			@Override
			protected void onPostExecute(int[] failure) {
				splashView.setIsUpdating(false);
				// null means both the catalogue and the dictionary are in place.
				if (failure == null) {
					splashView.setUpdateComplete(false);
				} else {
					splashView.setFailedPrompt(failure[0]);
					splashView.setFailedReason(failure[1]);
				}
			}
		}.execute();
	}

	/** Puts the shipped databases in place; returns the failure's prompt and reason, or null. */
	private int[] update() {
		if (!FileUtils3.hasSdCard()) {
			return new int[] { R.string.splash_sdcard_notfound, R.string.splash_sdcard_reboot };
		}
		// Free space is measured on the folder holding the cache folder. A path that cannot be
		// read gives 0, which counts as a full card.
		if (FileUtils3.getAvailableSize(new File(GlobalConfig.getCachePath()).getParent()) < MIN_FREE_BYTES) {
			return new int[] { R.string.splash_sdcard_full, R.string.splash_sdcard_reboot };
		}
		// The dictionary install is skipped when the catalogue install fails.
		if (!BookPackageUtils.installCatalog(this) || !ChineseWordDatabase.install(this)) {
			return new int[] { R.string.splash_update_failed, R.string.splash_open_failed };
		}
		return null;
	}
}
