/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    /**
     * Keeps the image as JPEG bytes, as a message carries it.
     */
    public void setImageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
