package com.welnelin.mishifeng.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welnelin.android.common.utils.Screen;

public class FixedLinearLayout extends LinearLayout {
    private int widthMeasureSpec;

    public FixedLinearLayout(Context context) {
        super(context);
    }

    public FixedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Relies on the width spec stored by onMeasure. Before the first measure pass, that stored
     * spec is 0.
     */
    public int getAutoHeight() {
        measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        // When the size in heightMeasureSpec is above 70% of the screen height, the height is
        // capped at that 70%: exactly for an exact spec, at most otherwise, so a wrap_content
        // layout keeps its content height below the cap. For example, a 2000 px screen gives 1400 px.
        if (Screen.getInstance().screenHeight * 0.7f < View.MeasureSpec.getSize(heightMeasureSpec)) {
            int mode = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.round(Screen.getInstance().screenHeight * 0.7f), mode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
