/*
 * An LruCache of bitmaps keyed by string for VedioManagerActivity; its size limit is counted in
 * bytes because each entry is sized by its pixel rows.
 */
package com.melravan.norrazo.activity;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class VideoBitmapCache extends LruCache<String, Bitmap> {
  final VedioManagerActivity activity;

  VideoBitmapCache(VedioManagerActivity paramVedioManagerActivity, int paramInt)
  {
    super(paramInt);
    activity = paramVedioManagerActivity;
  }

  protected int bitmapSize(String paramString, Bitmap paramBitmap)
  {
    // Rows times bytes per row; e.g. 100 rows of 400 bytes weigh 40000 against the limit.
    return paramBitmap.getHeight() * paramBitmap.getRowBytes();
  }

  @Override
  protected int sizeOf(String paramString, Bitmap paramBitmap)
  {
    return bitmapSize(paramString, paramBitmap);
  }
}
