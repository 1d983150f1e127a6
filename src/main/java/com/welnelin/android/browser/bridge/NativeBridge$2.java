package com.welnelin.android.browser.bridge;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;

class NativeBridge$2 implements Runnable {

    final Activity activity;
    final Callback callback;

    NativeBridge$2(NativeBridge bridge,Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

    }

    @Override
    public void run() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity target) {
                super.onActivityResumed(target);
                if (target == activity) {
                    BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                    NativeBridge$2.this.callback.onCallback("success",
                            String.format("{\"granted\":\"%s\"}",
                                    NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                }
            }
        });
    }
}
