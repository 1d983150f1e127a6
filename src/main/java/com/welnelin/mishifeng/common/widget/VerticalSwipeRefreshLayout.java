/*
 * A SwipeRefreshLayout that declines to intercept a clearly horizontal drag, so children can
 * handle sideways scrolling while vertical pulls still trigger refresh. The X position at
 * ACTION_DOWN is stored and compared on each move.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * X position of the latest ACTION_DOWN, the reference for horizontal distance.
     */
    private float lastX;
    private int touchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop(); // 一个距离，表示滑动的时候，手的移动要大于这个距离才开始移动控件。如果小于这个距离就不触发移动控件，
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            // The threshold is the system touch slop plus 60 pixels, e.g. a slop of 24 gives 84.
            // Below it the case falls through to the superclass, which decides on pull-to-refresh.
            case MotionEvent.ACTION_MOVE:
                // 如果手指横向的移动大于阀值，不拦截
                if (Math.abs(event.getX() - lastX) > touchSlop + 60) {
                    return false;
                }
            default:
                break;
        }
        // 否则，交给父控件或子控件处理
        return super.onInterceptTouchEvent(event);
    }
}
