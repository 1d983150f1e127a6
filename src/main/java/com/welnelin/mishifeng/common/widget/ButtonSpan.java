/*
 * Makes a span of text clickable. A tap goes to the given listener and is then recorded by the
 * analytics helper, and the span is drawn in a resource color without an underline.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ButtonSpan extends ClickableSpan {
    private int colorRes;
    /**
     * This may be null, in which case a tap is only tracked.
     */
    View.OnClickListener clickListener;
    private Context context;
    public ButtonSpan(Context context, View.OnClickListener clickListener, int colorRes){
        this.clickListener = clickListener;
        this.context = context;
        this.colorRes = colorRes;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View widget) {
        if (clickListener != null){
            clickListener.onClick(widget);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick (widget);
    }

    /**
     * 这里实现自定义文本样式：设置文本颜色并去掉下划线
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // colorRes is a color resource id, and it is resolved again on each draw.
        ds.setColor(context.getResources().getColor(colorRes));
        ds.setUnderlineText(false);
    }
}
