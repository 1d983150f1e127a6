/*
 * Stand-in for the Alibaba verification (captcha) SDK (com.alibaba.verificationsdk), which no
 * registry serves: only the members the app calls. What the check reports.
 */
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {
    /**
     * The user left the check with the back key.
     */
    void onNotifyBackPressed();

    /**
     * @param result 1 when passed, with "sessionID" in data; 0 when failed, with "errorCode" and
     *               "errorMsg"
     */
    void onResult(int result, Map data);
}
