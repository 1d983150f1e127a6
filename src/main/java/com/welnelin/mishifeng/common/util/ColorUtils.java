/*
 * Validates a color string and returns it in the form Color.parseColor accepts, or the default.
 */
package com.welnelin.mishifeng.common.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 颜色规范化
 */

public class ColorUtils {

    /**
     * A 7-character "#RRGGBB" string is returned unchanged. For 9 characters the last two hex
     * digits move to the front, so "#11223344" becomes "#44112233". Any other length, or anything
     * parseColor rejects, yields defaultColor.
     */
    public static String normalizeColor(String original, String defaultColor) {
        try {
            if (TextUtils.isEmpty(original)) {
                return defaultColor;
            } else if (original.length() != 7 && original.length() != 9) {
                return defaultColor;
            } else if (original.length() == 7) {
                Color.parseColor(original);
                return original;
            } else {
                original = "#" + original.substring(7, 9) + original.substring(1, 7);
                Color.parseColor(original);
                return original;
            }
        } catch (Throwable ignore) {
            return defaultColor;
        }
    }
}
