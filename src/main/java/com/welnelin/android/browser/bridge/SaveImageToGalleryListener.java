/*
 * Saves a downloaded bitmap to the device gallery: onDownloaded writes it to a file with
 * BitmapUtils, then hands that file to the gallery through the stored activity; the start event is
 * ignored.
 */
package com.welnelin.android.browser.bridge;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.share.util.BitmapUtils;

/**
 *  保存图片到相册
 */
class SaveImageToGalleryListener implements RpcEngine.OnBitmapDownloadedListener {
    final Activity activity;
    SaveImageToGalleryListener(NativeBridge bridge,Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDownloaded(int i, Bitmap bitmap) {
        BitmapUtils.saveImageToGallery(activity, BitmapUtils.saveBitmapToFile(activity, bitmap));
    }
}
