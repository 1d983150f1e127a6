/*
 * Stand-in for the Alibaba verification (captcha) SDK (com.alibaba.verificationsdk), which no
 * registry serves: only the members the app calls. The SDK shows a captcha screen backed by
 * Alibaba's service, which the stand-in can't reach: it shows nothing and answers every check as
 * failed, on the main thread. It is no Activity and needs no manifest entry.
 */
package com.alibaba.verificationsdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class VerifyActivity {
    /**
     * The result code of a failed check.
     */
    private static final int VERIFY_FAILED = 0;

    private VerifyActivity() {
    }

    /**
     * Starts a check of the given type for the scene; fails it.
     *
     * @param extra extra data the SDK passes to its service (may be null)
     */
    public static void startSimpleVerifyUI(Context context, VerifyType type, String scene, String extra,
                                           IActivityCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("errorCode", "-1");
        data.put("errorMsg", "验证服务不可用");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(VERIFY_FAILED, data));
    }

    /**
     * Closes the check screen; there is none to close.
     */
    public static void finishVerifyUI() {
    }
}
