/*
 * Static screen helpers: dp and pixel conversion by display density, the physical diagonal, and
 * popup clipping.
 */
package com.welnelin.share;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;

public class ScreenUtil {

    /**
     * Rounds to the nearest pixel.
     */
    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds instead of truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5, cast to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp, Context context) {
        return dp2px(dp, context);
    }

    public static int px2dp(float px, Context context) {
        // The inverse: 100 px at density 3 gives 33.3 + 0.5, cast to 33 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen's diagonal in inches, from its real size in pixels and its pixel densities.
     */
    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the system bars too. A 1080 x 2340 screen at 400 dpi on both axes
        // gives 2.7 by 5.85 inches, about 6.44 inches across.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * With fullScreen the popup may lay out over the status bar, so its mask covers the whole
     * screen.
     */
    public static void setupPopupWindow(PopupWindow popupWindow, boolean fullScreen) {
        popupWindow.setClippingEnabled(!fullScreen);
    }
}
