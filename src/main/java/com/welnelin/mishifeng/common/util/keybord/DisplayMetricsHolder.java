/*
 * Caches two sets of display metrics in static fields. One is what the app may use, taken from
 * Resources. The other is the physical screen size of the default display. initMetrics fills both,
 * and initIfNeeded calls it only while the screen metrics are still null. The keyboard listener
 * and the dp conversion read these cached values, so one of the init methods must run before any
 * getter is used. The values change only when initMetrics or a setter runs again.
 */
package com.welnelin.mishifeng.common.util.keybord;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 记录显示密度.
 */
public class DisplayMetricsHolder {

    /**
     * Read by PixelUtil and GlobalLayoutListener for density and height.
     */
    private static DisplayMetrics appMetrics; // 应用可使用的尺寸
    private static DisplayMetrics screenMetrics; // 屏幕实际尺寸

    // 初始化显示密度
    public static void initMetrics(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        setAppMetrics(metrics);
        DisplayMetrics realMetrics = new DisplayMetrics();
        // The copy starts from the app metrics so density and the other fields carry over. Only
        // the pixel width and height are then replaced with the real display size.
        realMetrics.setTo(metrics);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // A missing window service is treated as fatal rather than leaving screen metrics
            // unset.
            throw new AssertionError();
        }
        Display display = windowManager.getDefaultDisplay();
        // From API 17 on, getRealMetrics reports the full display, including areas such as the
        // navigation bar. Earlier versions call the hidden getRawWidth and getRawHeight methods
        // through reflection. Any reflection failure is rethrown as a RuntimeException before
        // setScreenMetrics runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Get real dimensions via new APIs (Android API level >= 17)
            display.getRealMetrics(realMetrics);
        } else {
            // Get real sizes via reflection API (Android API level < 17)
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realMetrics.widthPixels = (Integer) mGetRawW.invoke(display);
                realMetrics.heightPixels = (Integer) mGetRawH.invoke(display);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Error getting real dimensions for API level < 17", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Error getting real dimensions for API level < 17", e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Error getting real dimensions for API level < 17", e);
            }
        }
        setScreenMetrics(realMetrics);
    }

    public static void initIfNeeded(Context context) {
        // A non-null screenMetrics serves as the initialized flag. The app metrics are set earlier
        // in the same initMetrics call.
        if (getScreenMetrics() != null) {
            return;
        }
        initMetrics(context);
    }

    @Deprecated
    public static DisplayMetrics getAppMetrics() {
        return appMetrics;
    }

    public static void setAppMetrics(DisplayMetrics appMetrics) {
        DisplayMetricsHolder.appMetrics = appMetrics;
    }

    public static DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    public static void setScreenMetrics(DisplayMetrics screenMetrics) {
        DisplayMetricsHolder.screenMetrics = screenMetrics;
    }
}
