package com.welnelin.mishifeng.common.util;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 管理Activity 的工具类
 *
 */
public class ActivityCollector {
    /**
     * Keyed by class, so only one instance per class is kept, and a newer registration replaces an
     * older one. LinkedHashMap keeps registration order.
     */
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    /**
     * Activity的注册实现
     *
     * @param activity       {@link Activity}
     * @param activityClazz: 注册使用的类型
     */
    public static void register(Activity activity, Class<?> activityClazz) {
        activities.put(activityClazz, activity);
    }


    /**
     * 判断 Activity 是否存活了
     *
     * @param activityClass: Activity的类
     * @param <T>            extends Activity
     * @return 是否存活
     */
    @TargetApi(17)
    public static <T extends Activity> boolean isActivityAlive(Class<T> activityClass) {
        Activity activity = getActivity(activityClass);
        // isDestroyed() needs API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 根据传入class拿到对应的Activity对象
     *
     * @param activityClass Activity class
     * @return 已经注册的Activity
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Class<T> activityClass) {
        return (T) activities.get(activityClass);
    }

    /**
     * 解除 Activity 的注册
     *
     * @param activity 将解除注册的Activity
     */
    public static void unregister(Activity activity) {
        // A stale instance whose class slot was taken over by a newer one is not in the values, so
        // it cannot remove the newer entry.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }
}
