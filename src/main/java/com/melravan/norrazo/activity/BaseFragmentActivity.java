/*
 * On devices where the dark status bar is supported, switches to a dark-status theme at creation.
 * On each resume it applies the stored status bar mode and marks a nested content view to fit
 * system windows. Resume and pause also report to analytics, and resume registers the activity
 * with a tracker. Subclasses pick the mode by calling setStatusBarDark before super.onResume; it
 * defaults to false.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.ActivityTracker;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseFragmentActivity extends BaseVolumnDialogActivity {
	/**
	 * Read only in onResume; applyLightStatusBar and applyDarkStatusBar bypass it and change the
	 * window at once.
	 */
	private boolean statusBarDark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FileUtils3.isDarkStatusSupported()) {
			// Set after super.onCreate but before subclasses call setContentView, so their layout
			// is inflated with this theme.
			setTheme(R.style.Theme_darkStatus);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		ActivityTracker.register(this);
		super.onResume();
		AnalyticsHelper.onActivityResumed(this);
		AnalyticsHelper.trackEvent(this, "true_activity_resume");
		if (FileUtils3.isDarkStatusSupported()) {
			setStatusBarMode(statusBarDark);
			try {
				// Walks to child 0 of the decor view, then its child 1, then that child's child 0.
				// A missing level or a non-group view makes the next cast or call throw, and the
				// catch below reports this instead of crashing.
				ViewGroup group = (ViewGroup) getWindow().getDecorView();
				View subgroup = group.getChildAt(0);
				subgroup = ((ViewGroup) (subgroup)).getChildAt(1);
				subgroup = ((ViewGroup) (subgroup)).getChildAt(0);
				if (subgroup != null) {
					subgroup.setFitsSystemWindows(true);
				}
			} catch (Exception e) {
				// just log it
				final StackTraceElement[] traces = new Throwable()
						.getStackTrace();
				AnalyticsHelper.trackErrorReport(
						traces[0].getFileName() + ":"
								+ traces[0].getLineNumber(), e.toString(),
						"error_report_other", "error_other_view");
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onActivityPaused(this);
	}

	protected void setStatusBarDark(boolean statusBarDark) {
		this.statusBarDark = statusBarDark;
	}

	protected void applyLightStatusBar() {
		setStatusBarMode(true);
	}

	protected void applyDarkStatusBar() {
		setStatusBarMode(false);
	}

	private void setStatusBarMode(boolean statusBarDark) {
		if (FileUtils3.isDarkStatusSupported()) {
			Window window = getWindow();
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				Class layoutParams = Class
						.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams
						.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
				int flag1 = field.getInt(layoutParams);
				field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags",
						int.class, int.class);
				// The true branch passes the transparent flag as both arguments, then 0 with the
				// dark-mode flag. The false branch passes both flags OR-ed together as both
				// arguments. applyLightStatusBar takes the true branch.
				if (statusBarDark) {
					extraFlagField.invoke(window, flag1, flag1);
					extraFlagField.invoke(window, 0, darkModeFlag);
				} else {
					extraFlagField.invoke(window, flag1 | darkModeFlag, flag1
							| darkModeFlag);
				}

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	protected void showToast(int msgId) {
		UiUtil.showShortToastRes(this, msgId);
	}

	protected void showToast(String msg) {
		UiUtil.showShortToast(this, msg);
	}

	/**
	 * checkNetwork,提示无网络
	 * 
	 * @Return boolean
	 */
	protected boolean checkNetwork() {
		// Returns false after a short toast when no network is available, so callers can simply
		// return.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.trade_without_network,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
