/*
 * Opens the app's settings page through PermissionUtil.openAppSettings. The context must be an
 * Activity; a failed cast or a failed call is printed rather than thrown.
 */
package com.welnelin.mishifeng.common.util;

import android.app.Activity;
import android.content.Context;

public class PermissionPageUtils {
    /**
     * 跳转到权限设置界面
     */
    public static void openPermissionPage(Context context) {
        try {
            PermissionUtil.openAppSettings((Activity)context);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
