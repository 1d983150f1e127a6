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
     * Measures the child at the last width spec this layout received, with unbounded height, so
     * the child's natural height is returned.
     */
    private int measureChildHeight(View child) {
        child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return child.getMeasuredHeight();
    }

    /**
     * Relies on the width spec stored by onMeasure. Before the first measure pass, that stored
     * spec is 0.
     */
    public int getAutoHeight() {
        measureChildHeight(this);
        return getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        // When heightMeasureSpec is above 70% of the screen height, the layout is measured at
        // exactly that 70%. For example, a 2000 px screen gives 1400 px.
        if (Screen.getInstance().screenHeight * 0.7f < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.round(Screen.getInstance().screenHeight * 0.7f), View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
