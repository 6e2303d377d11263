/*
 * Turns the platform picked in a ShareDialog into one ShareHelper.share call, reading title and
 * content strings through the owning fragment. Each platform gets its own pairing of string
 * resources. All platforms use the same share page address, and only QQ uses a separate image. A
 * platform not matched by any branch produces no share.
 */
package com.melravan.norrazo.fragment;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.ShareHelper;
import com.melravan.norrazo.view.ShareDialog;

class ShareListener implements ShareDialog.ShareSelectListener {
    /**
     * Used only for getString, so the fragment must still be attached to its activity when a
     * platform is picked, or getString throws.
     */
    final BaseFragment fragment;
    final ShareHelper shareHelper;

    ShareListener(BaseFragment fragment, ShareHelper shareHelper) {
        this.fragment = fragment;
        this.shareHelper = shareHelper;
    }

    @Override
    public void onShareSelected(ShareHelper.SharePlatform platform) {
        // The circle share uses the friends text as its title; the other platforms that set a
        // title use the app name.
        if (platform == ShareHelper.SharePlatform.WEIXIN_CIRCLE) {
            String title = fragment.getString(R.string.share_content_friends);
            String content = fragment.getString(R.string.share_content_other);
            shareHelper.share(platform, title, content, R.drawable.share_image, "http://cdn.example/share/index.html");
        } else if (platform == ShareHelper.SharePlatform.WEIXIN) {
            String title = fragment.getString(R.string.app_internal_name);
            String content = fragment.getString(R.string.share_content_friends);
            shareHelper.share(platform, title, content, R.drawable.share_image, "http://cdn.example/share/index.html");
        } else if (platform == ShareHelper.SharePlatform.SINA) {
            // SINA gets the page address appended to the content text, with an empty title and an
            // empty link passed instead.
            String title = fragment.getString(R.string.share_content_other) + "http://cdn.example/share/index.html";
            shareHelper.share(platform, "", title, R.drawable.share_image, "");
        } else if (platform == ShareHelper.SharePlatform.QZONE) {
            String title = fragment.getString(R.string.app_internal_name);
            String content = fragment.getString(R.string.share_content_other);
            shareHelper.share(platform, title, content, R.drawable.share_image, "http://cdn.example/share/index.html");
        } else if (platform == ShareHelper.SharePlatform.QQ) {
            String title = fragment.getString(R.string.app_internal_name);
            String content = fragment.getString(R.string.share_content_friends);
            shareHelper.share(platform, title, content, R.drawable.share_image_qq, "http://cdn.example/share/index.html");
        }
    }
}
