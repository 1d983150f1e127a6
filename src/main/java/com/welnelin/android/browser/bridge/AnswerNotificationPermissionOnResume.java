/*
 * Answers a bridge call with the app's notification permission state the next time the given
 * activity resumes. run only registers a one-shot lifecycle listener, so the state is read at that
 * resume, not when run is called.
 */
package com.welnelin.android.browser.bridge;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;

class AnswerNotificationPermissionOnResume implements Runnable {

    final Activity activity;
    final Callback callback;

    AnswerNotificationPermissionOnResume(Activity activity, Callback callback) {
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
                    // Unregistering first makes the answer one-shot, even if the activity resumes
                    // again later.
                    BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                    // The flag is sent as a quoted string, e.g. {"granted":"false"}.
                    AnswerNotificationPermissionOnResume.this.callback.onCallback("success",
                            String.format("{\"granted\":\"%s\"}",
                                    NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                }
            }
        });
    }
}
