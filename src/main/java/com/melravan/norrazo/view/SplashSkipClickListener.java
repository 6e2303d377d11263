package com.melravan.norrazo.view;

import android.view.View;

/**
 * Hides the given view, or launches the main screen once the splash update has completed.
 */
class SplashSkipClickListener implements View.OnClickListener{

	final SplashView splashView;
	final View view;
	SplashSkipClickListener(SplashView splashView,View view){
		this.splashView = splashView;
		this.view = view;
	}
	@Override
	public void onClick(View v) {
		// While the update is pending this only hides the view. Once it is done it goes to the
		// main screen.
		if (!splashView.updateComplete) {
			view.setVisibility(View.GONE);
		} else {
			splashView.launchMain();
		}
	}
	
}
