/*
 * Callback that, when the media activity's operation reports true, removes the activity's selected
 * items; a false result leaves everything unchanged.
 */
package com.melravan.norrazo.activity;

class BaseMediaRefreshCallback implements BaseMeadiaManagerActivity.ResultCallback {
    final BaseMeadiaManagerActivity activity;

    BaseMediaRefreshCallback(BaseMeadiaManagerActivity activity) {
        this.activity = activity;
    }

    public void onResult(boolean result) {
        if (result) {
            this.activity.removeSelected();
        }
    }
}
