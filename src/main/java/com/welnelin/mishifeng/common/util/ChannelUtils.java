/*
 * Returns the distribution channel that Walle reads from the installed package, caches it in a
 * static field, and falls back to a fixed brand name when the package holds none.
 */
package com.welnelin.mishifeng.common.util;

import android.text.TextUtils;

import com.welnelin.android.arch.platform.BaseApplication;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {

    private static String channel;

    /**
     * 获取Walle渠道标记
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = WalleChannelReader.getChannel(BaseApplication.getInstance());
        if (TextUtils.isEmpty(channel)) {
            // 默认品牌名
            channel = "examplebrand";
        }
        return channel;
    }
}
