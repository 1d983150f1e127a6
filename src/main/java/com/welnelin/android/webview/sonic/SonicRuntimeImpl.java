/*
 * Gives the Sonic SDK runtime its platform services: building WebResourceResponse objects, reading
 * and writing cookies through the WebView CookieManager, logging and running background tasks.
 * Several hooks return fixed values: every URL counts as a Sonic URL, the network is always
 * reported valid, and toast and error notifications do nothing.
 */
package com.welnelin.android.webview.sonic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.welnelin.android.webview.WebViewConst;
import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, data);
        // Response headers can only be set from API 21, so older versions get the response without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(headers);
        }
        return response;
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }

    @Override
    public String getUserAgent() {
        // Only the suffix constant is returned as the user agent.
        return WebViewConst.userAgentSuffix;
    }

    @Override
    public void log(String tag, int level, String message) {
        // Messages below Log.ERROR are dropped. Of Android's levels only ERROR and ASSERT pass;
        // ERROR goes to Log.e, and ASSERT falls to the debug branch.
        if (level < Log.ERROR) {
            return;
        }

        switch (level) {
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
        // delayMillis is not used: each task starts immediately on a new thread named SonicThread.
        Thread thread = new Thread(task, "SonicThread");
        thread.start();
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // For an empty URL, a null list or no cookies, this returns false without touching the
        // cookie store. Otherwise it sets each cookie string in list order and returns true.
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public String getCurrentUserAccount() {
        return "sonic-demo-master";
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }
}
