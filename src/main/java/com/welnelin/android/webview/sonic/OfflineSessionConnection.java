/*
 * Chooses in connect() between a file of the offline package and a plain Sonic HTTP connection,
 * then answers the stream and header calls from the same side. The file is worked out once in the
 * constructor, but whether it exists is checked at each connect(). connect() must therefore come
 * before the other calls, which otherwise take the network side.
 */
package com.welnelin.android.webview.sonic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Serves a page from the offline package on the device when it holds one, else over the network.
 * The package lies in files/offline/&lt;host&gt;/&lt;path&gt;; a path that ends in '/' means its
 * index.html.
 */
public class OfflineSessionConnection extends SonicSessionConnection {
    private final File offlineFile;
    private final SonicSessionConnection network;
    /**
     * False until connect() finds the file; getResponseStream and getResponseHeaderFields branch
     * on it.
     */
    private boolean offline;

    public OfflineSessionConnection(Context context, SonicSession session, Intent intent) {
        super(session, intent);
        offlineFile = offlineFile(context, session.srcUrl);
        network = new SonicSessionConnection.Http(session, intent);
    }

    static File offlineFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        String path = uri.getPath() == null ? "/" : uri.getPath();
        // A path of "/a/" becomes "/a/index.html", and an empty or missing path becomes the host's
        // index.html.
        if (path.isEmpty() || path.endsWith("/")) {
            path += "index.html";
        }
        File root = new File(context.getFilesDir(), "offline");
        File file = new File(new File(root, uri.getHost()), path);
        try {
            // The canonical path must lie strictly inside files/offline, so ".." segments that
            // climb out give null. The added separator also turns away a sibling folder whose name
            // merely starts with "offline".
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    public int connect() {
        offline = offlineFile != null && offlineFile.isFile();
        // An offline hit reports status 200 without touching the network.
        return offline ? 200 : network.connect();
    }

    @Override
    public InputStream getResponseStream() {
        if (!offline) {
            return network.getResponseStream();
        }
        try {
            return new FileInputStream(offlineFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        // Offline answers carry no headers, so the result is null.
        return offline ? null : network.getResponseHeaderFields();
    }

    @Override
    public void disconnect() {
        network.disconnect();
    }
}
