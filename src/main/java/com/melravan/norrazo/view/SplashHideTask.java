package com.melravan.norrazo.view;

import android.view.View;

/**
 * Hides the given view unless the splash update has completed, then signals the splash handler.
 */
class SplashHideTask implements Runnable{
	final SplashView splashView;
	final View view;
	SplashHideTask(SplashView splashView,View view){
		this.splashView = splashView;
		this.view = view;
	}
	@Override
	public void run() {

		// The view is hidden only while the update is still pending. The handler is signalled
		// either way.
		if (!splashView.updateComplete) {
			view.setVisibility(View.GONE);
		}
		splashView.splashHandler.sendEmptyMessage(1);
	}
}
