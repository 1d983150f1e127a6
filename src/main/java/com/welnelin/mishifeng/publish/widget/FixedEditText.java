/*
 * Edit text that, on every touch event it receives, asks each of its ancestors not to intercept
 * touches, so enclosing scrolling containers leave the gesture to it.
 */
package com.welnelin.mishifeng.publish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatEditText;

public class FixedEditText extends androidx.appcompat.widget.AppCompatEditText {

    public FixedEditText(Context context) {
        super(context);
    }

    public FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent p = getParent();
        // Repeated on every event, because a ViewGroup clears its disallow-intercept state when a
        // new gesture starts with ACTION_DOWN.
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
            p = p.getParent();
        }
        return super.dispatchTouchEvent(ev);
    }
}
