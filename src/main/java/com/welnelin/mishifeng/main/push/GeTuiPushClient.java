/*
 * Starts the GeTui push SDK with the application instance and then turns push on, both through the
 * same PushManager singleton.
 */
package com.welnelin.mishifeng.main.push;

import com.welnelin.android.arch.platform.BaseApplication;
import com.igexin.sdk.PushManager;

public class GeTuiPushClient {

    public static void initPush() {
        PushManager.getInstance().initialize(BaseApplication.getInstance());
        PushManager.getInstance().turnOnPush(BaseApplication.getInstance());
    }
}
