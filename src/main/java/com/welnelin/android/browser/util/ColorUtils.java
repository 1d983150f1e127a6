/*
 * Adapts colour strings sent by pages: formatColor adds a missing '#' and expands short forms,
 * then both methods end in the shared common ColorUtils, which decides validity and reorders the
 * alpha.
 */
package com.welnelin.android.browser.util;

import android.text.TextUtils;

/**
 * Colours that pages send through the bridge, turned into the forms Color.parseColor takes.
 */
public class ColorUtils {

    /**
     * "#RRGGBB" as it is, the web's "#RRGGBBAA" as "#AARRGGBB"; anything else gives defaultColor.
     */
    public static String normalizeColor(String original, String defaultColor) {
        return com.welnelin.mishifeng.common.util.ColorUtils.normalizeColor(original, defaultColor);
    }

    /**
     * Like normalizeColor, and also takes the CSS short forms and a missing '#': "fff" and "#fff"
     * give "#ffffff", "#f008" gives "#88ff0000". Anything else gives defaultColor.
     */
    public static String formatColor(String color, String defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        // Surrounding spaces are removed before the length checks.
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        // Three or four digits after '#' are each doubled, e.g. "#1234" becomes "#11223344", which
        // normalizeColor then returns as "#44112233".
        if (value.length() == 4 || value.length() == 5) {
            StringBuilder full = new StringBuilder("#");
            for (int i = 1; i < value.length(); i++) {
                full.append(value.charAt(i)).append(value.charAt(i));
            }
            value = full.toString();
        }
        return normalizeColor(value, defaultColor);
    }
}
