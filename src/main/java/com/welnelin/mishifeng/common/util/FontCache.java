/*
 * Keeps Typeface objects loaded from assets in a static map keyed by asset path, so each font file
 * is created once per process.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> cache = new HashMap<>();

    // 获取字体文件
    public static Typeface getTypeface(String name, Context context) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // Failed loads are not cached, so every later call with that name tries again.
                return null;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }

}
