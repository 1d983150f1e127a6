/*
 * Turns a ViewPager into a carousel that moves forward one page per timer tick and gives every
 * page change a fixed animation length. startAutoScroll stores the interval and queues a delayed
 * message on the handler. The static Callback receives it, moves to the next page (wrapping to 0
 * after the last) and queues the next tick through scheduleNextPage. The loop therefore continues
 * only while autoScrollEnabled is true and paused is false. Releasing or cancelling a touch queues
 * a fresh tick, and detaching from the window drops pending messages.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class FixedAutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page advances; startAutoScroll overwrites it before the first
     * message is queued.
     */
    private int interval = 5000;
    /**
     * The handler reaches the pager only through Callback's weak reference, so a queued message
     * does not keep the pager strongly reachable.
     */
    private Handler handler = new Handler(new Callback(this));
    private boolean autoScrollEnabled = false;
    /**
     * Checked both when scheduling and when a message arrives, so setting it also makes an already
     * queued message do nothing.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    public FixedAutoScrollViewPager(Context context) {
        super(context);
        init(context);
    }

    public FixedAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // Runs in both constructors, before any paging, so the replacement scroller governs every
        // animated page change.
        setViewPagerScrollSpeed(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        viewConfiguration.getScaledTouchSlop();
    }

    public static class FixedSpeedScroller extends Scroller {

        /**
         * Milliseconds each scroll takes whatever the caller asks for; setViewPagerScrollSpeed
         * lowers it to 600 for this pager.
         */
        public int duration = 1500;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Use the fixed duration
            startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    private void setViewPagerScrollSpeed(Context context) {
        try {
            // Reaches ViewPager's private scroller field by reflection; if the field cannot be
            // found or set, the exception is printed and the stock scroller stays, keeping default
            // speed.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            FixedSpeedScroller mFixedSpeedScroller = new FixedSpeedScroller(context, new LinearOutSlowInInterpolator());
            mFixedSpeedScroller.setDuration(600);
            mScroller.setAccessible(true);
            mScroller.set(this, mFixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing paused and queuing a fresh tick makes the next automatic advance wait a
                // full interval after the user lets go of a swipe.
                paused.set(false);
                scheduleNextPage();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleNextPage() {
        if (autoScrollEnabled && !paused.get()) {
            // Dropping every pending message first keeps at most one tick queued, so a touch
            // release and a callback arriving together do not stack timers.
            handler.removeCallbacksAndMessages(null);
            // Message code 1 is the only one Callback acts on.
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void startAutoScroll(int interval) {
        this.interval = interval;
        autoScrollEnabled = true;
        paused.set(false);
        scheduleNextPage();
    }

    /**
     * Only stops future scheduling; a tick already in the queue stays there, but Callback skips it
     * while paused remains true.
     */
    public void stopAutoScroll() {
        autoScrollEnabled = false;
        paused.set(true);
    }

    static class Callback implements Handler.Callback {

        WeakReference<FixedAutoScrollViewPager> pager;


        public Callback(FixedAutoScrollViewPager pager) {
            this.pager = new WeakReference<>(pager);
        }

        @Override
        public boolean handleMessage(Message msg) {
            FixedAutoScrollViewPager firstViewPager = pager.get();
            // The pager has been collected, so the message is consumed and the loop ends.
            if (firstViewPager == null) return true;
            if (msg.what == 1) {
                if (!firstViewPager.paused.get()) {
                    PagerAdapter adapter = firstViewPager.getAdapter();
                    if (adapter == null) {
                        return true;
                    }
                    // With 4 pages and current item 3, index becomes 4, which is not below 4, so
                    // it wraps to 0; an adapter with 0 pages also lands on 0.
                    int index = firstViewPager.getCurrentItem() + 1;
                    if (index >= adapter.getCount()) {
                        index = 0;
                    }
                    firstViewPager.setCurrentItem(index);
                    // Queues the next tick, which makes the loop continue until paused or
                    // autoScrollEnabled stops scheduling.
                    firstViewPager.scheduleNextPage();
                }
            }
            return true;
        }

    }
}
