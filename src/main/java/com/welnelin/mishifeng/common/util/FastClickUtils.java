/*
 * Throttles clicks across the whole app against one shared timestamp.
 */
package com.welnelin.mishifeng.common.util;

public final class FastClickUtils {

    //上次点击时间
    private static long lastClickTime;

    /**
     * 判断是否为快速点击
     *
     * @param interval 设置的快速点击间隔
     */
    public static boolean isFastClick(int interval) {
        // A rejected click does not update the timestamp. With interval 500 and a click accepted
        // at 1000, a call at 1300 returns true and one at 1600 returns false.
        if ((System.currentTimeMillis() - lastClickTime) < interval) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
