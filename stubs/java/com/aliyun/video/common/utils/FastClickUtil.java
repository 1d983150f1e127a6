/*
 * Stand-in for the common module of the Aliyun short-video demo (com.aliyun.video.common), which
 * no registry serves: only the members the app calls.
 */
package com.aliyun.video.common.utils;

import android.os.SystemClock;

public class FastClickUtil {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    /** True for a tap less than half a second after the last one let through. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
