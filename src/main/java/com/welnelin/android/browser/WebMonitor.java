package com.welnelin.android.browser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class WebMonitor {

    private static HashMap<String, Long> loadStartTimes;
    /**
     * Checked only for null here, as part of the on/off gate.
     */
    private static ArrayList<HashMap<String, String>> pendingLogs;

    public static void setMonitoring(boolean started) {
        if (started) {
            // Switching on again replaces both collections and drops earlier start times.
            loadStartTimes = new HashMap<>();
            pendingLogs = new ArrayList<>();
        } else {
            if (loadStartTimes != null) {
                loadStartTimes.clear();
                loadStartTimes = null;
            }
            if (pendingLogs != null) {
                pendingLogs.clear();
                pendingLogs = null;
            }
        }
    }

    private static boolean isIgnoredUrl(String url) {
        return TextUtils.isEmpty(url) || url.startsWith("file://");
    }

    public static void markLoadStart(String url) {
        if (loadStartTimes == null || pendingLogs == null || isIgnoredUrl(url)) return;
        // Keyed by the exact URL string, so a reload of the same URL overwrites its earlier start
        // time.
        loadStartTimes.put(url, System.currentTimeMillis());
    }

    public static void logLoadFinish(String url) {
        if (loadStartTimes == null || pendingLogs == null || isIgnoredUrl(url)) return;

        long now = System.currentTimeMillis();
        // Removing the start pairs it with one finish: a start at 1000 and a finish at 1350 log
        // "used 350ms", and a second finish for that URL logs nothing.
        Long start = loadStartTimes.remove(url);
        if (start != null && start > 0) {
            Timber.tag("Monitor").d("load [%s], used %sms", url, (now - start));
        }
    }

    public static void logLoadError(String url, int errorCode, String error) {
        if (loadStartTimes == null || pendingLogs == null || isIgnoredUrl(url)) return;

        long now = System.currentTimeMillis();
        // The start is removed on error too, so a later finish cannot reuse it; the error is
        // logged without a duration.
        Long start = loadStartTimes.remove(url);
        if (start != null && start > 0) {
            Timber.tag("Monitor").d("load [%s], error: %s(%s)", url, error, errorCode);
        }
    }
}
