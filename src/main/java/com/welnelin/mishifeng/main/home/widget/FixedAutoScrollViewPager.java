/*
 * Extends ViewPager with timed auto-advance and a fixed page-change animation. A Handler sends
 * message 1 after intervalMs. Its Callback moves to the next item, wrapping to 0 at the adapter's
 * count, and schedules the next tick, so ticks chain until stopped. autoScrolling and userTouching
 * gate both scheduling and each tick: touch-down and stopAutoScroll block them, while touch-up,
 * cancel and startAutoScroll reschedule. At construction, reflection swaps the pager's private
 * scroller for a FixedSpeedScroller with a 600 ms duration.
 */
package com.welnelin.mishifeng.main.home.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class FixedAutoScrollViewPager extends ViewPager {
    private int intervalMs = 5000;
    private Handler handler;
    public FixedAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Callback holds the pager weakly, so queued messages do not keep it strongly reachable.
        handler = new Handler(new Callback(this));
        initScroller(context);
    }

    public FixedAutoScrollViewPager(Context context) {
        super(context);
        handler = new Handler(new Callback(this));
        initScroller(context);
    }

    private void initScroller(Context context) {
        setViewPagerScrollSpeed(context);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        final int action = evt.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dispatchTouchEvent handles up and cancel too. scheduleNext clears pending
                // messages first, so the second call still leaves a single tick queued.
                this.userTouching.set(false);
                scheduleNext();
                break;
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.userTouching.set(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            this.userTouching.set(false);
            scheduleNext();
        }
        ViewParent parent = this.getParent();
        // Walks every ancestor on each event, whatever the action, and asks each not to intercept
        // touches.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
            parent = parent.getParent();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置ViewPager滑动切换效果
     */
    private void setViewPagerScrollSpeed(Context context) {
        try {
            // Looks up ViewPager's private mScroller by class name. If the class or field is
            // missing, the exception is printed and the default scroller stays.
            Field mScrollerField = Class.forName("android.support.v4.view.ViewPager")
                    .getDeclaredField("mScroller");
            FixedSpeedScroller pagerScroller = new FixedSpeedScroller(context, new LinearOutSlowInInterpolator());
            // Replaces FixedSpeedScroller's 1500 ms default.
            pagerScroller.setDuration(600);
            mScrollerField.setAccessible(true);
            mScrollerField.set(this, pagerScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean autoScrolling = false;
    /**
     * Read by both the touch paths and the Handler callback, so it gates ticks that are already
     * queued.
     */
    private AtomicBoolean userTouching = new AtomicBoolean(false);

    public void startAutoScroll(int intervalMs) {
        this.intervalMs = intervalMs;
        this.autoScrolling = true;
        this.userTouching.set(false);
        scheduleNext();
    }

    /**
     * Leaves any queued tick in place. When it arrives it sees userTouching true, does nothing and
     * does not reschedule, which ends the chain.
     */
    public void stopAutoScroll() {
        this.autoScrolling = false;
        this.userTouching.set(true);
    }

    private void scheduleNext() {
        if (this.autoScrolling && !this.userTouching.get()) {
            // Clearing first keeps at most one tick queued, however often this is called.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.sendEmptyMessageDelayed(1, this.intervalMs);
        }
    }

    static class Callback implements Handler.Callback {

        WeakReference<FixedAutoScrollViewPager> pagerRef;

        public Callback(FixedAutoScrollViewPager pager) {
            this.pagerRef = new WeakReference<FixedAutoScrollViewPager>(pager);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (pagerRef.get() == null) {
                return true;
            }
            if (msg.what == 1 && !this.pagerRef.get().userTouching.get()) {
                final PagerAdapter adapter = this.pagerRef.get().getAdapter();
                if (adapter == null) {
                    return true;
                }
                int nextItem = this.pagerRef.get().getCurrentItem() + 1;
                // Wraps to the first item, so with a count of 5, item 4 moves to 0.
                if (nextItem >= adapter.getCount()) {
                    nextItem = 0;
                }
                this.pagerRef.get().setCurrentItem(nextItem);
                this.pagerRef.get().scheduleNext();
            }
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping queued ticks stops the chain while detached. autoScrolling stays set, so the
        // next touch-up or startAutoScroll resumes it.
        super.onDetachedFromWindow();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public static class FixedSpeedScroller extends Scroller {
        public int duration = 1500;


        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        /**
         * Both overloads end in the superclass call with the stored duration, so swipes and
         * setCurrentItem animations all take the same time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            startScroll(startX, startY, dx, dy, duration);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void setDuration(int time) {
            duration = time;
        }
    }

}
