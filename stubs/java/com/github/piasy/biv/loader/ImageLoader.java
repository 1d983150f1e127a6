/*
 * Stand-in for BigImageView (com.github.piasy:BigImageViewer), which no registry serves: only the
 * members the app calls. BigImageView does its own loading; this type holds the callback the app
 * hands it.
 */
package com.github.piasy.biv.loader;

import java.io.File;

/**
 * Unlike the ImageLoader of BigImageViewer, which also declares loadImage, prefetch and cancel for
 * BigImageView to call, this declares only Callback.
 */
public interface ImageLoader {

    /**
     * What BigImageView reports while it loads an image, on the main thread, in this order:
     * onStart, onProgress (downloads only), onFinish, then onCacheHit or onCacheMiss, then
     * onSuccess once the view shows the image, or onFail instead at the first error.
     * The imageType is 1 for a GIF and 0 for any other image.
     */
    interface Callback {
        void onCacheHit(int imageType, File image);

        void onCacheMiss(int imageType, File image);

        void onStart();

        /**
         * Percent of the download done, 0 to 100.
         */
        void onProgress(int progress);

        void onFinish();

        void onSuccess(File image);

        void onFail(Exception error);
    }
}
