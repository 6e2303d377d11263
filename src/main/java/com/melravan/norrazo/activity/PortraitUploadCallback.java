/*
 * Called when the portrait upload finishes: on code 15000 with a true result, the old portrait's
 * image cache entry is dropped, the uploaded file is copied under the cache name of the portrait
 * URL and then deleted, a local broadcast announces the change, and the new picture is shown. A
 * false result shows an upload failure toast; any other code only hides the loading view and
 * enables the inputs again.
 */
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

class PortraitUploadCallback
  implements AsyncHttpBase.OnHttpRequestFinished
{
  final UserInfoActivity activity;

  PortraitUploadCallback(UserInfoActivity paramUserInfoActivity)
  {
    activity = paramUserInfoActivity;
  }

  @Override
  public void onHttpRequestBack(int code, Object result)
  {
    activity.loadingView.setVisibility(View.GONE);
    activity.setInputsEnabled(true);
    // Any other code changes nothing more, and result is cast to Boolean only for this code, so it
    // must be a Boolean in that case.
    if (code == 15000)
    {
      if (((Boolean)result).booleanValue())
      {
        activity.isSaving = true;
        ImageLoader imageLoader = ImageLoader.getInstance(activity);
        String portraitUrl = GlobalConfig.getLoginUserInfo().getPortrait();
        imageLoader.deleteImageCache(portraitUrl);
        String uploadPath = GlobalConfig.getCachePath() + "image/portarit.png";
        File uploadFile = new File(uploadPath);
        String savedPortraitUrl = GlobalConfig.getLoginUserInfo().getPortrait();
        // Keep the uploaded picture under the cache name of the portrait URL
        String cachedPath = GlobalConfig.getCachePath() + "image/" + FileUtils3.toFileName(savedPortraitUrl.getBytes());
        FileUtils3.copyFile(uploadFile, new File(cachedPath));
        if (uploadFile.exists())
          uploadFile.delete();
        Intent intent = new Intent("com.melravan.norrazo.action_broadcast_update_portarit");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // If the cached copy can't be loaded as a bitmap, the view falls back to ImageLoader with
        // the portrait URL.
        activity.portraitBitmap = activity.loadBitmap(cachedPath);
        if (activity.portraitBitmap == null)
          imageLoader.DisplayImage(portraitUrl, activity.portraitView, -1);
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
