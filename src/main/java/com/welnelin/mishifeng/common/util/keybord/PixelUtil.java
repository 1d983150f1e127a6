/*
 * Converts dp to pixels with the cached app metrics, so DisplayMetricsHolder must be initialized
 * first.
 */
package com.welnelin.mishifeng.common.util.keybord;

import android.util.TypedValue;

/**
 * 像素单位转换
 */
public class PixelUtil {

    // dp值转换为像素值
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DisplayMetricsHolder.getAppMetrics());
    }
}
