/*
 * Stand-in for the base module of the Aliyun short-video demo (com.aliyun.svideo.base), which no
 * registry serves: only the members the app calls. Picks a picture from the theme, by attribute,
 * falling back to a default, and puts it on a text view.
 */
package com.aliyun.svideo.base;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class UIConfigManager {

    /**
     * Sets the compound picture at index (0 left, 1 top, 2 right, 3 bottom) to the theme's attr, or
     * to defaultRes when the theme has none.
     */
    public static void setImageResourceConfig(TextView view, int index, int attr, int defaultRes) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
        int res = a.getResourceId(0, defaultRes);
        a.recycle();
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), res);
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        drawables[index] = drawable;
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
