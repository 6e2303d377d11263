/*
 * Watches the password field and shows the activity's password clear button only while the field
 * holds at least one character, hiding it otherwise.
 */
package com.melravan.norrazo.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ClearButtonTextWatcher implements TextWatcher {
    final KKDictLoginActivity activity;

    ClearButtonTextWatcher(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only this callback acts; the other two are empty, so the button follows the text left after
     * each edit, including a paste or a full delete.
     */
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            // GONE rather than INVISIBLE, so an empty field frees the button's layout space.
            this.activity.passwordClearButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.passwordClearButton.setVisibility(View.GONE);
        }
    }
}
