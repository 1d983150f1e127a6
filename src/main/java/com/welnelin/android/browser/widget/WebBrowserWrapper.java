/*
 * A FrameLayout that reports itself scrollable in a direction whenever any of its children can
 * scroll that way. Callers asking this container about scrolling therefore see the state of the
 * content inside it.
 */
package com.welnelin.android.browser.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebBrowserWrapper extends FrameLayout {

    public WebBrowserWrapper(Context context) {
        super(context);
    }

    public WebBrowserWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebBrowserWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebBrowserWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Direction follows the View convention: negative means left, positive means right. Returns
     * true as soon as one child can scroll. If no child can, or there are no children, the
     * FrameLayout's own answer is used.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        final int count = getChildCount();
        if (count <= 0)
            return super.canScrollHorizontally(direction);

        for (int i = 0; i < count; i++)
            if (getChildAt(i).canScrollHorizontally(direction))
                return true;
        return super.canScrollHorizontally(direction);
    }

    /**
     * Same rule as canScrollHorizontally, with negative meaning up and positive meaning down.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        final int count = getChildCount();
        if (count <= 0)
            return super.canScrollVertically(direction);

        for (int i = 0; i < count; i++)
            if (getChildAt(i).canScrollVertically(direction))
                return true;
        return super.canScrollVertically(direction);
    }

}
