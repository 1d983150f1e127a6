/*
 * Lets the refresh gesture take over only a downward drag made while the child is at its top,
 * leaving other touches to the child.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startY;

    private boolean intercepted;

    public FixedSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public FixedSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super still sees every event so its own gesture state stays current, but its return
        // value is ignored.
        super.onInterceptTouchEvent(ev);
        // While canChildScrollUp() returns true, this layout never intercepts.
        if (!canChildScrollUp()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startY = ev.getY();
                    ev.getX();
                    intercepted = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float y = ev.getY() - startY;
                    // Any downward movement since the down event, even one pixel, starts
                    // intercepting. It stays true until up or cancel, even if the finger moves
                    // back up.
                    if (y > 0) {
                        intercepted = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    intercepted = false;
                    break;
                }
            }
            return intercepted;
        }
        return false;
    }
}
