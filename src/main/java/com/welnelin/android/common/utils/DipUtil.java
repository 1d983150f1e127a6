/*
 * Converts dp to pixels with the context's display density, and derives one side of a box from the
 * other side and a ratio, rounding every int result.
 */
package com.welnelin.android.common.utils;

import android.content.Context;

/**
 * dp/px conversions and sizes kept at a given ratio.
 */
public class DipUtil {

    public static float dipToPxFloat(Context context, float dip) {
        // E.g. 16dp at density 3 gives 48.0.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3dp at density 2.75 gives 8px.
     */
    public static int dipToPx(Context context, float dip) {
        return Math.round(dipToPxFloat(context, dip));
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    /**
     * The height that keeps width:height when the width becomes targetWidth; 0 for a 0 width.
     */
    public static int getScaledHeight(int width, int height, int targetWidth) {
        if (width <= 0) {
            return 0;
        }
        // Float division keeps the fraction, e.g. (1080, 608, 720) gives round(405.33) = 405; a
        // negative width also gives 0.
        return Math.round(height * (float) targetWidth / width);
    }

    /**
     * The height for the given width at the ratio ratioHeight:ratioWidth, e.g. (9, 16, 1600) gives 900.
     */
    public static int getHeightByRatio(int ratioHeight, int ratioWidth, int width) {
        // A ratioWidth of 0 divides by float zero, and rounding the resulting infinity gives
        // Integer.MAX_VALUE.
        return Math.round(width * (float) ratioHeight / ratioWidth);
    }

    /**
     * The width for the given height at the ratio ratioWidth:ratioHeight, e.g. (9, 16, 1600) gives 900.
     */
    public static int getWidthByRatio(int ratioWidth, int ratioHeight, int height) {
        return Math.round(height * (float) ratioWidth / ratioHeight);
    }
}
