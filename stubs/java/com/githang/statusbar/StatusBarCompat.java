/*
 * Stand-in for com.githang:status-bar-compat (StatusBarCompat), which no registry serves: only the
 * members the app calls. It sets the status bar of the window for real.
 */
package com.githang.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /**
     * Colours the status bar of the activity; lightStatusBar asks for dark icons on a light bar.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A full-screen window has no status bar to colour.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightStatusBar(window, lightStatusBar);
    }

    /**
     * Whether the first child of the content view keeps clear of the status
     * bar. Called after setContentView; before it there is no child and nothing changes.
     */
    public static void setFitsSystemWindows(Window window, boolean fitSystemWindows) {
        ViewGroup content = window.findViewById(Window.ID_ANDROID_CONTENT);
        View child = content != null ? content.getChildAt(0) : null;
        if (child != null) {
            child.setFitsSystemWindows(fitSystemWindows);
            child.requestApplyInsets();
        }
    }

    /**
     * Lays the window out under a transparent status bar, or undoes it.
     */
    public static void setTranslucent(Window window, boolean translucent) {
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (translucent) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
    }

    private static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(visibility);
    }
}
