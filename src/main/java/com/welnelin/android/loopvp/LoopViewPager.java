/*
 * Makes a finite set of pages swipe endlessly. An inner ViewPager gets LoopAdapter, which repeats
 * the real pages LOOP_ROUNDS times in each direction and maps every raw position back by modulo.
 * The pager starts halfway, every page event is turned into a real position before the listener
 * sees it, and setCurrentItem turns a real target into a forward raw step. Auto scroll is a task
 * that reposts itself on a main-thread Handler, and its speed comes from a scroller swapped in by
 * reflection. Position calls do nothing until setAdapter supplies pages.
 */
package com.welnelin.android.loopvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A pager that loops: after the last page comes the first again, both ways. It wraps a ViewPager
 * and reports real page positions (0 to count - 1) to its listener; it can also page by itself.
 */
public class LoopViewPager extends FrameLayout {
    /**
     * How many times the pages repeat in each direction from the start.
     */
    private static final int LOOP_ROUNDS = 500;

    private final ViewPager viewPager;
    /**
     * Uses the main looper, so auto scroll always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private long autoScrollInterval;
    /**
     * Reposts itself on every run, even with one page or none, so it repeats until stopAutoScroll
     * or detaching removes it.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, autoScrollInterval);
        }
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The count check keeps toRealPosition from dividing by zero while no adapter is
                // set.
                if (listener != null && getRealCount() > 0) {
                    listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null && getRealCount() > 0) {
                    listener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * The adapter as given, with its real count.
     */
    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // LoopAdapter reads the adapter field, so the field is set first; passing null clears the
        // inner pager.
        viewPager.setAdapter(adapter == null ? null : new LoopAdapter());
        // Starts on the first real page in the middle of the rounds, so there is room both ways.
        if (getRealCount() > 1) {
            // E.g. with 4 pages there are 4000 raw positions; the pager starts at 2000, and 2000 %
            // 4 = 0 is the first page, with 2000 raw steps in either direction.
            viewPager.setCurrentItem(getRealCount() * LOOP_ROUNDS, false);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return getRealCount() == 0 ? 0 : toRealPosition(viewPager.getCurrentItem());
    }

    /**
     * Moves to the real page item the shortest way forward.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getRealCount();
        if (count == 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // The step is how far forward the target lies, from 0 to count - 1, e.g. count 5, raw 2503
        // (real 3), item 1: (1 - 3 + 5) % 5 = 3, giving raw 2506, real 1.
        int step = ((item % count) - toRealPosition(current) + count) % count;
        viewPager.setCurrentItem(current + step, smoothScroll);
    }

    /**
     * Pages forward every interval milliseconds, with each page change lasting durationScale times
     * the ViewPager's own.
     */
    public void startAutoScroll(long interval, double durationScale) {
        // Stopping first keeps a second start from leaving two tasks posted.
        stopAutoScroll();
        autoScrollInterval = interval;
        // The new speed stays on the pager after stopAutoScroll, and each call installs a fresh
        // scroller.
        setScrollDuration(durationScale);
        handler.postDelayed(autoScrollTask, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts auto scroll on reattach; startAutoScroll must be called again.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private void setScrollDuration(double durationScale) {
        try {
            // Reads a private ViewPager field by reflection; if the field is missing or cannot be
            // set, the exception is caught below.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            CustomDurationScroller durationScroller = new CustomDurationScroller(getContext(), new DecelerateInterpolator());
            durationScroller.setDurationScale(durationScale);
            scroller.set(viewPager, durationScroller);
        } catch (Exception e) {
            // The ViewPager keeps its own speed.
            e.printStackTrace();
        }
    }

    private int getRealCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int toRealPosition(int position) {
        // Only called when the count is above 0; with 0 pages the modulo would throw
        // ArithmeticException.
        return position % getRealCount();
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = getRealCount();
            // E.g. 3 pages give 3000 raw positions; one page gives a count of 1 and no loop, since
            // there is nothing to wrap to.
            return count > 1 ? count * LOOP_ROUNDS * 2 : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The given adapter sees only real positions and may be asked for the same one twice
            // at once: with 2 pages the pager holds raw positions 999, 1000 and 1001, so page 1
            // must come back as two separate views.
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }
}
