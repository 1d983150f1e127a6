/*
 * Keeps a static handle to the running application and uses activity lifecycle callbacks,
 * registered in onCreate, to count live activities and remember the most recently created or
 * resumed one. That current activity is held weakly and cleared only when that same activity
 * stops.
 */
package com.welnelin.android.arch.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static BaseApplication instance;
    /**
     * Created minus destroyed activities, e.g. two created and one destroyed gives 1.
     */
    private final AtomicInteger activityCount = new AtomicInteger(0);
    private WeakReference<Activity> currentActivity;

    public static BaseApplication getInstance() {
        return instance;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                activityCount.incrementAndGet();
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount.decrementAndGet();
                super.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clears only when the stopping activity is the current one: if B resumes before A
                // stops, A's stop leaves B in place.
                clearActivity(activity);
            }
        });
    }

    public void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getClass().getSimpleName();
        instance = this;
        registerLifecycleCallbacks();
    }

    /**
     * Returns null when nothing was set yet, when the current activity has stopped, or when it was
     * garbage collected.
     */
    public Activity getCurrentActivity() {
        if (currentActivity == null) {
            return null;
        }
        return currentActivity.get();
    }

    public void clearActivity(Activity activity) {
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    public int getActivityCount() {
        return activityCount.get();
    }
}
