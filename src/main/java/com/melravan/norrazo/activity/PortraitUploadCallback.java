package com.melravan.norrazo.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.ImageLoader;
import com.melravan.norrazo.utils.net.login.AsyncHttpBase;

import java.io.File;

/**
 * Handles the result of the portrait upload and refreshes the shown portrait when it succeeds.
 */
class PortraitUploadCallback
  implements AsyncHttpBase.OnHttpRequestFinished
{
  final UserInfoActivity activity;

  PortraitUploadCallback(UserInfoActivity paramUserInfoActivity)
  {
    activity = paramUserInfoActivity;
  }

  @Override
  public void onHttpRequestBack(int paramInt, Object paramObject)
  {
    // The loading view and the inputs are restored before the result is checked, so a failed
    // upload never leaves the screen locked.
    activity.loadingView.setVisibility(View.GONE);
    activity.setInputsEnabled(true);
    // Only code 15000 is treated as the upload result. Other codes only hide the loading view.
    if (paramInt == 15000)
    {
      if (((Boolean)paramObject).booleanValue())
      {
        activity.isSaving = true;
        ImageLoader localImageLoader = ImageLoader.getInstance(activity);
        String str1 = GlobalConfig.getLoginUserInfo().getPortrait();
        // The old cached image of the portrait URL is dropped so that later loads do not show the
        // previous picture.
        localImageLoader.deleteImageCache(str1);
        String str2 = GlobalConfig.getCachePath() + "image/portarit.png";
        File localFile1 = new File(str2);
        String str3 = GlobalConfig.getLoginUserInfo().getPortrait();
        // Keep the uploaded picture under the cache name of the portrait URL
        String str4 = GlobalConfig.getCachePath() + "image/" + FileUtils3.toFileName(str3.getBytes());
        FileUtils3.copyFile(localFile1, new File(str4));
        // The temporary upload file is removed after the copy, so only the copy under the URL
        // cache name is left.
        if (localFile1.exists())
          localFile1.delete();
        Intent localIntent = new Intent("com.melravan.norrazo.action_broadcast_update_portarit");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
        activity.portraitBitmap = activity.loadBitmap(str4);
        // If the copied file cannot be decoded, the image is loaded again from the portrait URL.
        if (activity.portraitBitmap == null)
          localImageLoader.DisplayImage(str1, activity.portraitView, -1);
        else
          activity.portraitView.setImageBitmap(activity.portraitBitmap);
      }
      else
      {
        Toast.makeText(activity, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
      }
    }
    activity.loadingView.setVisibility(View.GONE);
  }
}
