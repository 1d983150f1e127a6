/*
 * Serves a URL's bytes from a file in a folder of the app's cache dir, named by MD5Util.md5 of the
 * whole URL string; subclasses choose the folder through defaultDirName(). A missing or empty file
 * sends the request to BaseResCache.downloadTo with the writing end of a pipe, and the caller gets
 * the reading end.
 */
package com.welnelin.android.webview.cache;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.welnelin.android.webview.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;

/**
 * Keeps a page's resources on disk, one file per URL: a cached URL is read from its file, any
 * other is downloaded into its file while the page reads it.
 */
public class AssetsCache extends BaseResCache {
    private final File cacheDir;

    /**
     * @param dirName the folder under the app's cache dir, or null for the default one
     */
    public AssetsCache(Context context, String dirName) {
        super(context);
        cacheDir = new File(context.getCacheDir(), dirName == null ? defaultDirName() : dirName);
        // The result is not checked; without the folder no file is ever found, so getStream takes
        // the download path.
        cacheDir.mkdirs();
    }

    protected String defaultDirName() {
        return "web_assets_cache";
    }

    public InputStream getStream(WebView view, Uri uri, Map<String, String> headers) {
        String url = uri.toString();
        File file = new File(cacheDir, MD5Util.md5(url));
        try {
            // A zero-length file counts as not cached, so it is fetched again instead of served
            // empty.
            if (file.isFile() && file.length() > 0) {
                return new FileInputStream(file);
            }
            // The pipe buffers up to 8 KiB between the writer handed to downloadTo and the reader
            // returned below.
            PipedInputStream input = new PipedInputStream(8 * 1024);
            downloadTo(url, headers, file, new PipedOutputStream(input));
            return input;
        } catch (IOException e) {
            // Null means this cache has no stream for the URL.
            return null;
        }
    }
}
