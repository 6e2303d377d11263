/*
 * Watches the password field and shows the clear button only while the field holds text.
 */
package com.melravan.norrazo.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class KKDictLoginTextWatcher implements TextWatcher {
    final KKDictLoginActivity activity;

    KKDictLoginTextWatcher(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checking the length after each edit covers typing, pasting and deleting; an empty field,
        // including one emptied by the clear button, hides the button with GONE.
        if (s.length() > 0) {
            this.activity.passwordClearButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.passwordClearButton.setVisibility(View.GONE);
        }
    }
}
