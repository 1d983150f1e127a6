/*
 * Two static helpers that send the user to system pages: the app's details page through
 * PermissionManager, and the app's own notification settings through an intent.
 */
package com.welnelin.mishifeng.common.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.welnelin.android.arch.platform.permission.PermissionManager;

/**
 * Opens the system pages where the user grants what the app was refused.
 */
public class PermissionUtil {

    public static void openAppSettings(Activity activity) {
        PermissionManager.openAppSettings(activity);
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Without this extra, the notification page cannot tell which app it is for.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
