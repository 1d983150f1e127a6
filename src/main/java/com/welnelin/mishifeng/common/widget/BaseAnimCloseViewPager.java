/*
 * Records the touch state in dispatchTouchEvent before the ViewPager handles the event, so
 * subclasses can read currentView and touchStatus in their own touch handling. Subclasses feed
 * events to addIntoVelocity, read computeYVelocity when they decide whether to close, and call
 * setupBackground as the drag goes on. animClose is built in the constructor from the Activity
 * found by unwrapping the Context. The velocity tracker is obtained on first use and recycled on
 * detach.
 */
package com.welnelin.mishifeng.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of a pager whose current page can be dragged away to close the screen. It keeps what a
 * subclass needs for that gesture: the page under the finger ({@link #currentView}), the touch
 * state (one finger or more), the screen height, a velocity tracker, and the fading background.
 * What happens on close is decided by {@link #animClose}; by default the hosting activity
 * finishes.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    /** Callbacks of the close gesture. */
    public interface IAnimClose {
        /** The page was released with no movement: a plain tap. */
        void onPictureClick();

        /** The page was dragged far or fast enough to close; {@code view} is the dragged page. */
        void onPictureRelease(View view);
    }

    /** The page shown when the current gesture began; null before the first touch. */
    protected View currentView;
    protected IAnimClose animClose;
    /** 0: one finger on the screen, 1: more than one (a pinch, which must not drag the page). */
    protected int touchStatus = 0;
    protected int screenHeight;

    private VelocityTracker velocityTracker;

    public BaseAnimCloseViewPager(Context context) {
        this(context, null);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, at construction; a later change of display size does not update it.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        final Activity activity = findActivity(context);
        // With no Activity in the context chain, animClose stays null until a subclass sets it, so
        // calls on it must check for null.
        if (activity != null) {
            animClose = new IAnimClose() {
                @Override
                public void onPictureClick() {
                }

                @Override
                public void onPictureRelease(View view) {
                    activity.finish();
                }
            };
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers, such as a ContextThemeWrapper around the activity, until an Activity
        // turns up. An application context, or any context that is not a wrapper, ends the loop
        // with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchStatus goes back to 0 only here. A gesture that ever had a second finger
                // stays at 1 after that finger lifts, until the next down.
                touchStatus = 0;
                currentView = findCurrentPage();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchStatus = 1;
                break;
            default:
                break;
        }
        // The event still goes through normal ViewPager dispatch; this override only records
        // state.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The child laid out at the current scroll position, which is the page in view once the pager
     * has settled.
     */
    private View findCurrentPage() {
        int scrollX = getScrollX();
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Picks the child whose left edge is closest to the scroll position, so the order of
            // children does not matter. Example: scrollX 1080, padding 0, children at left 0, 1080
            // and 2160 give distances 1080, 0 and 1080, so the middle child wins.
            int distance = Math.abs(child.getLeft() - getPaddingLeft() - scrollX);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /** Feeds a touch event to the velocity tracker; a down event starts a new measurement. */
    protected void addIntoVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Drops the samples of the previous gesture, so each gesture's speed is measured on
            // its own.
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /** Vertical speed of the gesture so far, in pixels per second (downward is positive). */
    protected float computeYVelocity() {
        if (velocityTracker == null) {
            // 0 when no event was fed in yet.
            return 0f;
        }
        // A unit of 1000 ms makes the result pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        return velocityTracker.getYVelocity();
    }

    /**
     * Fades the pager's background while a page is dragged: 1 is opaque, 0 fully transparent.
     * A pager without a background gets a black one.
     */
    protected void setupBackground(float percent) {
        float clamped = Math.min(Math.max(percent, 0f), 1f);
        Drawable background = getBackground();
        if (background == null) {
            background = new ColorDrawable(Color.BLACK);
            setBackground(background);
        }
        // mutate keeps the alpha change from reaching other drawables that share the same state.
        // Example: percent 0.5 gives alpha 127, and percent 1.4 is clamped to 1 and gives 255.
        background.mutate().setAlpha((int) (255 * clamped));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Set to null so that addIntoVelocity obtains a fresh tracker if the view is attached
            // again.
            velocityTracker = null;
        }
    }
}
