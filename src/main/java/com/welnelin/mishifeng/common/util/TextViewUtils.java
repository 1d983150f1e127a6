/*
 * Makes one range of a TextView's text clickable. The ClickableSpan colors that range and
 * optionally underlines it. It forwards clicks to the TvOnClick listener and reports each click
 * through SensorsDataAutoTrackHelper. LinkMovementMethod is what lets the TextView pass touches to
 * the span.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TextViewUtils {

    public interface TvOnClick{
        void onClick2();
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value. startIndex
     * and endIndex must lie within totalText, and endIndex is exclusive.
     */
    public static void setClickableText(Context context, String totalText, TextView tv, int startIndex, int endIndex, int color, boolean underline, TvOnClick listener) {
        SpannableStringBuilder ss = new SpannableStringBuilder(totalText);
        ss.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if(listener!=null){
                    listener.onClick2();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, color));
                ds.setUnderlineText(underline);
            }
        }, startIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the default tint shown while the span is pressed.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
