/*
 * A thin wrapper over android.util.Log. d() reads WebViewConst.debugEnabled on every call, so a
 * change of the flag takes effect at once; both e() forms always log.
 */
package com.welnelin.android.webview.log;

import com.welnelin.android.webview.WebViewConst;

/**
 * The web view's log: debug lines only while WebViewConst.debugEnabled, errors always.
 */
public class Log {

    public static void d(String tag, String message) {
        if (WebViewConst.debugEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
