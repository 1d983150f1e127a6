/*
 * Answers WebView resource requests from local caches. Image URLs, recognised by file extension,
 * go to an ImageCache; other http and https URLs go to an AssetsCache; anything else gets null.
 * One shared instance is built lazily through getInstance.
 */
package com.welnelin.android.webview.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public class ResCache {
    private static ResCache cache;
    private static final Object lock = new Object();

    private final ImageCache imageCache;
    private final AssetsCache assetsCache;

    public ResCache(Context context) {
        imageCache = new ImageCache(context, null);
        assetsCache = new AssetsCache(context, null);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static ResCache getInstance(Context context) {
        if (cache == null) {
            synchronized (lock) {
                if (cache == null) {
                    cache = new ResCache(context);
                }
            }
        }
        return cache;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(
            WebView view,
            WebResourceRequest request) {
        return interceptUrl(view, request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptUrl(
            WebView view,
            String url,
            Map<String, String> header) {
        if (TextUtils.isEmpty(url)) return null;
        // Matches a URL ending in one of the four extensions, optionally followed by a query. For
        // example, a.jpg?w=100 matches, while a.jpeg, a.PNG and a.png#x do not, because the match
        // is case-sensitive and anchored at the end.
        final String img_regex = "^.*\\.(png|jpg|gif|webp)(\\?.+)*$";
        boolean isImg = url.matches(img_regex);
        if (isImg) {
            // The status-code constructor exists only from API 21, so older versions use the
            // three-argument form. Both pass null MIME type and encoding and take their body
            // stream from the cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new WebResourceResponse(null, null, 200, "ok", null, imageCache.getStream(view, Uri.parse(url), header));
            } else {
                return new WebResourceResponse(null, null, imageCache.getStream(view, Uri.parse(url), header));
            }
        } else if (url.startsWith("https://") || url.startsWith("http://")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new WebResourceResponse(null, null, 200, "ok", null, assetsCache.getStream(view, Uri.parse(url), header));
            } else {
                return new WebResourceResponse(null, null, assetsCache.getStream(view, Uri.parse(url), header));
            }
        }
        return null;
    }
}
