/*
 * Receives a worker result, casts it to a string path and has the activity play it; null or empty
 * results are ignored.
 */
package com.melravan.norrazo.activity;

import android.text.TextUtils;

import com.melravan.norrazo.database.WorkerBase;

class ResultStringCallback implements WorkerBase.ResultListener {
    TouchReadActivity activity;

    ResultStringCallback(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int arg0, Object arg1) {
        String path = (String) arg1;
        //路径不为空，说明本地有音频，播放
        if (!TextUtils.isEmpty(path)) {
            activity.playAudio(path);
        }
    }
}
