/*
 * Reports when the whole app moves between foreground and background by counting started
 * activities. register stores one listener and adds the lifecycle callbacks to the Application.
 * Each start adds one to the count and each stop takes one away, so onAppForeground fires on the
 * step from 0 to 1 and onAppBackground on the step from 1 to 0.
 */
package com.welnelin.mishifeng.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppFrontBackHelper {
    /**
     * Single listener; a later register call replaces it.
     */
    private OnAppStatusListener statusListener;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Switching activities keeps the count above 0, because the new activity starts before the
        // old one stops: A starts (1), B starts (2), A stops (1), and no background event fires.
        private int appCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            appCount++;

            if (appCount == 1) {//表示应用进入前台
                if (statusListener != null) statusListener.onAppForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            appCount--;

            if (appCount == 0) {
                //表示应用进入后台
                if (statusListener != null) statusListener.onAppBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public void register(Application mApp, OnAppStatusListener statusListener){
        this.statusListener = statusListener;
        mApp.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    public interface OnAppStatusListener {
        void onAppForeground();

        void onAppBackground();

    }
}
