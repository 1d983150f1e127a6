/*
 * Text span that forwards each click to the given listener, reports the click to Sensors Data
 * analytics, and colors its text light gray when muted and dark gray otherwise.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 可点击的文本
 */

public class Clickable extends ClickableSpan {

    private final View.OnClickListener listener;
    // 是否禁用
    private boolean muted;
    private Context context;

    public Clickable(View.OnClickListener listener, boolean mute, Context context) {
        this.listener = listener;
        this.muted = mute;
        this.context = context;
    }

    /**
     * Muting changes only the color; clicks still reach the listener.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        listener.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sets only the color, so unlike ClickableSpan's default drawing there is no underline and no
     * link color.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        if (muted) {
            ds.setColor(ContextCompat.getColor(context, R.color.text_gray_999));
        } else {
            ds.setColor(ContextCompat.getColor(context, R.color.text_gray_333));
        }
    }
}
