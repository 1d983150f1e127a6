/*
 * Wraps the FMAgent fingerprint SDK behind the AppConfig switch: when isTongdunFingerprint is off,
 * initialization is skipped and both black-box methods return "". getBlackBox reuses the value
 * stored in preferences under "tong_dun_black_box" and asks the SDK only when that is empty, while
 * refreshBlackBox always asks the SDK and overwrites the stored value.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.model.AppConfig;

public class CheckFraudUtils {

    private static CheckFraudUtils instance;
    /**
     * True until the first initFraudAgent call with the switch on. It is cleared before
     * FMAgent.init runs, so a failed init is not retried.
     */
    private boolean initialized = true;

    public static synchronized CheckFraudUtils getInstance() {
        if (instance == null) {
            instance = new CheckFraudUtils();
        }
        return instance;
    }

    public void initFraudAgent(Context context) {
        if (!AppConfig.getInstance().isTongdunFingerprint()) {
            return;
        }

        if (!initialized) {
            return;
        }
        initialized = false;

        try {
            FMAgent.init(context, FMAgent.ENV_PRODUCTION);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public String getBlackBox() {
        if (!AppConfig.getInstance().isTongdunFingerprint()) {
            return "";
        }

        String blackBox = PreferenceUtils.getString("tong_dun_black_box", "");
        if (TextUtils.isEmpty(blackBox)) {
            blackBox = FMAgent.onEvent(BaseApplication.getInstance());
            PreferenceUtils.putString2("tong_dun_black_box", blackBox);
        }
        return blackBox;
    }

    public String refreshBlackBox() {
        if (!AppConfig.getInstance().isTongdunFingerprint()) {
            return "";
        }

        String blackBox = FMAgent.onEvent(BaseApplication.getInstance());
        PreferenceUtils.putString2("tong_dun_black_box", blackBox);
        return blackBox;
    }
}
