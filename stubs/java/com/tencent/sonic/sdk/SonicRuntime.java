/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public File getSonicCacheDir() {
        File dir = new File(context.getCacheDir(), "sonic");
        dir.mkdirs();
        return dir;
    }

    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    public abstract String getCookie(String url);

    public abstract boolean setCookie(String url, List<String> cookies);

    public abstract String getUserAgent();

    public abstract void log(String tag, int level, String message);

    public abstract void postTaskToThread(Runnable task, long delayMillis);

    public abstract boolean isSonicUrl(String url);

    public abstract void showToast(CharSequence text, int duration);

    public abstract void notifyError(SonicSessionClient client, String url, int errorCode);

    public abstract String getCurrentUserAccount();

    public abstract boolean isNetworkValid();
}
