package com.melravan.norrazo.activity;

import android.text.TextUtils;

import com.melravan.norrazo.database.WorkerBase;

class BookWordTextResultCallback implements WorkerBase.ResultListener {
    final BookWordActivity activity;

    BookWordTextResultCallback(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int what, Object result) {
        String text = (String) result;
        if (!TextUtils.isEmpty(text)) {
            this.activity.showToast(text);
        }
    }
}
