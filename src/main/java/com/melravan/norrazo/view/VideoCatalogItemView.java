/*
 * Builds one catalog entry by inflating a fixed layout into a vertical LinearLayout and caching
 * its child views, so callers can bind the binner image, two covers and two names without repeated
 * lookups. The constructor runs initViews before returning, so every cached field is set before
 * loadImages or setNames can be called.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;

public class VideoCatalogItemView extends LinearLayout {
    private View rootView;
    private View moreButton;
    private NetworkImageView binnerImage;
    private NetworkImageView cover1Image;
    private NetworkImageView cover2Image;
    private View share1Button;
    private View share2Button;
    private TextView download1Text;
    private TextView download2Text;
    private TextView name1Text;
    private TextView name2Text;

    public VideoCatalogItemView(Context context) {
        this(context, null);
    }

    public VideoCatalogItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCatalogItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        postInit();
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // With attachToRoot true, inflate adds the layout's views under this view and returns this
        // view itself, so rootView is this and each findViewById below searches the inflated
        // children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_video_catalog, this, true);
        moreButton = rootView.findViewById(R.id.btn_more);
        binnerImage = (NetworkImageView) rootView.findViewById(R.id.iv_binner);
        cover1Image = (NetworkImageView) rootView.findViewById(R.id.iv_cover1);
        cover2Image = (NetworkImageView) rootView.findViewById(R.id.iv_cover2);
        share1Button = rootView.findViewById(R.id.ib_share1);
        share2Button = rootView.findViewById(R.id.ib_share2);
        download1Text = (TextView) rootView.findViewById(R.id.tv_download1);
        download2Text = (TextView) rootView.findViewById(R.id.tv_download2);
        name1Text = (TextView) rootView.findViewById(R.id.tv_name1);
        name2Text = (TextView) rootView.findViewById(R.id.tv_name2);
    }

    private void postInit() {

    }

    /**
     * Each URL goes to its own NetworkImageView in argument order, and all three share the
     * caller's ImageLoader, so one request queue and cache serve the whole item.
     */
    public void loadImages(ImageLoader imageLoader, String binner, String cover1, String cover2) {
        binnerImage.setImageUrl(binner, imageLoader);
        cover1Image.setImageUrl(cover1, imageLoader);
        cover2Image.setImageUrl(cover2, imageLoader);
    }

    /**
     * Sets each name on its own TextView in argument order; a single call replaces both names at
     * once.
     */
    public void setNames(String name1, String name2) {
        name1Text.setText(name1);
        name2Text.setText(name2);
    }
}
