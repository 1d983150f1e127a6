/*
 * Captures display metrics and the system status-bar and navigation-bar heights once, into a
 * single shared Screen object. init must run before the fields are read. Until then getInstance
 * returns an object whose fields are all zero. Later init calls are ignored, even after a
 * configuration change.
 */
package com.welnelin.android.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

    private static volatile boolean initialized = false;
    private static Screen instance = new Screen();

    public int screenWidth;
    public int screenHeight;
    public float scaledDensity;
    public float density;
    public int densityDpi;
    public float xdpi;
    public float ydpi;
    public int statusBarHeight;
    public int navigationBarHeight;

    public static void init(Context context) {
        if (initialized) {
            return;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        instance.screenWidth = dm.widthPixels;
        instance.screenHeight = dm.heightPixels;
        instance.scaledDensity = dm.scaledDensity;
        instance.density = dm.density;
        instance.densityDpi = dm.densityDpi;
        instance.xdpi = dm.xdpi;
        instance.ydpi = dm.ydpi;
        instance.statusBarHeight = getSystemDimen(context, "status_bar_height");
        instance.navigationBarHeight = getSystemDimen(context, "navigation_bar_height");

        initialized = true;
    }

    public static int getSystemDimen(Context context, String type) {
        // getIdentifier returns 0 when the platform has no such dimen, and the height then reads
        // as 0.
        int resId = context.getResources().getIdentifier(type, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static Screen getInstance() {
        return instance;
    }

}
