/*
 * The same lookup and download as AssetsCache; only the default folder differs, so by default
 * images are kept apart.
 */
package com.welnelin.android.webview.cache;

import android.content.Context;

/**
 * The same disk cache as AssetsCache, in a folder of its own for a page's images.
 */
public class ImageCache extends AssetsCache {

    public ImageCache(Context context, String dirName) {
        super(context, dirName);
    }

    @Override
    protected String defaultDirName() {
        return "web_image_cache";
    }
}
