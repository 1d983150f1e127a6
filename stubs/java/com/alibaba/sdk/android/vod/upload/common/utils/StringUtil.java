/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload), which no registry
 * serves: only the members the app calls.
 */
package com.alibaba.sdk.android.vod.upload.common.utils;

public class StringUtil {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
