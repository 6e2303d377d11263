package com.melravan.norrazo.activity;

/**
 * Gives the search input the focus again, with the cursor at its end, and opens the keyboard.
 */
class ResetRunnable implements Runnable {

	final SearchActivity activity;

	ResetRunnable(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputText.requestFocus();
		// The cursor goes after the last character, so typing continues the query.
		activity.inputText.setSelection(activity.inputText.getText().length());
		// Asked for only after the input has the focus, since the keyboard is opened for that
		// view.
		activity.inputMethodManager.showSoftInput(activity.inputText, 0);
	}
}
