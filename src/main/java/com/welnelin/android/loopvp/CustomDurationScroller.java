package com.welnelin.android.loopvp;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {

    /**
     * A scale of 1.0 keeps the durations the caller passes.
     */
    private double durationScale = 1.0;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change 改变滚动速度
     */
    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the received duration by the configured factor
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }
}
