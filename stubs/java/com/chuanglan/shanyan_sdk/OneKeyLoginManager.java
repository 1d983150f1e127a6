/*
 * Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk), which no registry
 * serves: only the members the app calls. One-key login asks
 * the mobile carrier for the number of the SIM in the phone; the stand-in answers as the SDK does
 * on a device without a SIM card: every request fails, on the main thread.
 */
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager {
    /**
     * The code the SDK answers with when the carrier can't give the number (no SIM, no mobile
     * data, carrier not supported).
     */
    private static final int CODE_FAILED = 1023;

    private static final String NO_SIM_MESSAGE = "未检测到SIM卡，无法使用一键登录";
    private static OneKeyLoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {
    }

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    /**
     * Pre-fetches the SIM's number; fails with 1023.
     */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String result = error(CODE_FAILED);
        mainHandler.post(() -> listener.getPhoneInfoStatus(CODE_FAILED, result));
    }

    /**
     * Asks for the login token of the SIM's number; fails with 1023.
     */
    public void loginAuth(LoginAuthListener listener) {
        String result = error(CODE_FAILED);
        mainHandler.post(() -> listener.getLoginTokenStatus(CODE_FAILED, result));
    }

    private static String error(int code) {
        try {
            return new JSONObject()
                    .put("innerCode", code)
                    .put("innerDesc", NO_SIM_MESSAGE)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
