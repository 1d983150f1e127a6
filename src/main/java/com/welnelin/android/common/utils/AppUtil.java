/*
 * Static helpers around PackageManager and runtime permissions. They check system features and
 * permissions, test whether an intent has an activity to handle it, and read the app's version
 * name once, then serve it from a static cache.
 */
package com.welnelin.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.core.content.ContextCompat;

import java.util.List;

public class AppUtil {

    private static String cachedVersionName = "";


    public static boolean hasSystemFeature2(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only activities matching CATEGORY_DEFAULT are counted. A null PackageManager gives false.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            List<ResolveInfo> resolveInfos =
                    pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfos != null && resolveInfos.size() > 0;
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            // The lookup runs again while the cache is null or empty, so a package without a
            // versionName is queried on every call.
            if (cachedVersionName == null || cachedVersionName.isEmpty()) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedVersionName = info.versionName;
                int versionCode = info.versionCode;
            }
            return cachedVersionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}
