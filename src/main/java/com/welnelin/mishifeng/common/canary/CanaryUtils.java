/*
 * Reads the browser cache mode from a statically held Canary, returning 0 while none is held.
 */
package com.welnelin.mishifeng.common.canary;

public class CanaryUtils {
    private static Canary canary;

    public static int getBrowserCacheMode() {
        if (canary != null) {
            return canary.getBrowserCacheMode();
        }
        return 0;
    }
}
