/*
 * Handles a tap on the splash ad. It passes the ad info to SplashView, drops any queued message 1,
 * and stores a launch intent on the view: EventActivity carrying the url when it is a valid URL,
 * otherwise the intent FileUtils3 builds. If the splash update is done it launches the main screen
 * at once; otherwise it sends message 1 to the splash handler.
 */
package com.melravan.norrazo.view;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import com.melravan.norrazo.activity.EventActivity;
import com.melravan.norrazo.net.bean.DynamicSplashRet;
import com.melravan.norrazo.utils.FileUtils3;

/**
 * Handles a click on the splash ad: builds the launch intent from the ad target and proceeds.
 */
class SplashAdClickListener implements View.OnClickListener{
	final SplashView splashView;
	final DynamicSplashRet.DynamicInfo info;
	final String url;
	final Runnable timeoutTask;
	SplashAdClickListener(SplashView view,DynamicSplashRet.DynamicInfo info,String url,Runnable timeoutTask){
		this.splashView = view;
		this.info = info;
		this.url = url;
		this.timeoutTask = timeoutTask;
	}
	@Override
	public void onClick(View arg0) {

		splashView.onDynamicInfoReady(info);

		// Removing queued message 1 before a possible resend keeps this path from leaving two
		// copies pending.
		splashView.splashHandler.removeMessages(1);
		if (URLUtil.isValidUrl(url)) {
			splashView.launchIntent = new Intent(splashView.context, EventActivity.class);
			splashView.launchIntent.putExtra("url", url);
		} else {
			splashView.launchIntent = FileUtils3.buildLaunchIntent(splashView.context, url);
		}

		if (splashView.updateComplete) {
			// The timeout task is cancelled so it cannot fire after the main screen is launched.
			splashView.splashHandler.removeCallbacks(timeoutTask);
			splashView.launchMain();
		} else {
			splashView.splashHandler.sendEmptyMessage(1);
		}
	}
	
}
