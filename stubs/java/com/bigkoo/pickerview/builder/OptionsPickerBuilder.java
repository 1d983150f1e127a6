/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: only the
 * members the app calls, under the short names the app uses. Sets up an OptionsPickerView.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title = "";
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private int contentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * setTitleText.
     */
    public OptionsPickerBuilder a(String title) {
        this.title = title;
        return this;
    }

    /**
     * setDividerColor: the lines above and below the chosen row.
     */
    public OptionsPickerBuilder b(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /**
     * setTextColorCenter: the colour of the option texts.
     */
    public OptionsPickerBuilder c(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    /**
     * setContentTextSize: the size of the option texts, in sp.
     */
    public OptionsPickerBuilder a(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * build.
     */
    public <T> OptionsPickerView<T> a() {
        return new OptionsPickerView<>(context, listener, title, dividerColor, textColorCenter, contentTextSize);
    }
}
