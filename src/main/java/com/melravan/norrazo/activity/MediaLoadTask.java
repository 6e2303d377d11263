/*
 * Fills the activity's downloading and downloaded item lists on a background thread, then
 * refreshes the list on the UI thread in onPostExecute. Items are appended with addAll, so
 * repeated runs add to whatever the lists already hold.
 */
package com.melravan.norrazo.activity;

import android.os.AsyncTask;

class MediaLoadTask extends AsyncTask<Void, Void, Void> {

  final BaseMeadiaManagerActivity activity;

  MediaLoadTask(BaseMeadiaManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return loadData(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    refreshUi(result);
  }

  protected void refreshUi(Void result) {
    activity.refreshList();
  }

  protected Void loadData(Void... params) {
    activity.downloadingItems.addAll(activity.getDownloadingItems());
    activity.downloadedItems.addAll(activity.getDownloadedItems());
    return null;
  }

}
