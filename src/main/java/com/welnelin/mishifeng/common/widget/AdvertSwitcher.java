/*
 * Cycles advert views in a ViewSwitcher: on a timer, it binds the hidden view to the next adapter
 * item and animates it in. Attributes supply the delay and the animations. A Handler drives the
 * loop by reposting its own show-next message, while stop and reset remove the pending ones. The
 * adapter must be set before start, because creating the two child views calls its makeView.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.welnelin.mishifeng.common.R;

/**
 * A ViewSwitcher that cycles through the items of an IAdvertAdapter.
 */
public class AdvertSwitcher extends ViewSwitcher implements ViewSwitcher.ViewFactory {

    private final static int inAnimRes = R.anim.advert_scroll_in;
    private final static int outAnimRes = R.anim.advert_scroll_out;

    /**
     * Milliseconds between items, read from attributes with a default of 3000.
     */
    private long timeSpan;
    private int inAnim;
    private int outAnim;
    private int interpolator;

    private Handler scrollHandler;

    private Context context;

    private IAdvertAdapter adapter;

    /**
     * Adapter position that the next step binds, wrapped by the item count.
     */
    private int currentIndex;

    public IAdvertAdapter getmAdapter() {
        return adapter;
    }

    public AdvertSwitcher(Context context) {
        this(context, null);
    }

    @Override
    public View makeView() {
        return adapter.makeView();
    }

    public void setAdapter(IAdvertAdapter adapter) {
        this.adapter = adapter;
    }

    public AdvertSwitcher(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Attributes must be read first, because the animations are loaded from the resource ids
        // they set.
        readAttributes(attributeSet);
        initAnimations();
    }

    private void initAnimations() {
        this.currentIndex = 0;
        scrollHandler = new ScrollHandler();
        Animation ain = AnimationUtils.loadAnimation(context, inAnim);
        Animation aout = AnimationUtils.loadAnimation(context, outAnim);

        ain.setInterpolator(context, interpolator);
        aout.setInterpolator(context, interpolator);

        setInAnimation(ain);
        setOutAnimation(aout);
    }

    public void start() {
        // setFactory asks makeView for both children, so it runs only on the first start; later
        // starts reuse the existing views.
        if (getChildCount() == 0) {
            setFactory(this);
        }
        scrollHandler.sendEmptyMessage(0);
    }

    /**
     * The stop message is queued, so it takes effect only when the handler processes it and
     * removes the scheduled next step.
     */
    public void stop() {
        scrollHandler.sendEmptyMessage(1);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.AdvertSwitcher);
        this.timeSpan = ta.getInteger(R.styleable.AdvertSwitcher_timeSpan, 3000);
        this.inAnim = ta.getResourceId(R.styleable.AdvertSwitcher_inAnim, inAnimRes);
        this.outAnim = ta.getResourceId(R.styleable.AdvertSwitcher_outAnim, outAnimRes);
        this.interpolator = ta.getResourceId(R.styleable.AdvertSwitcher_interpolator, android.R.interpolator.linear);
        ta.recycle();
    }

    public void reset() {
        // Pending steps are cleared first so that restarting does not leave two timers running
        // side by side.
        scrollHandler.removeMessages(0);
        currentIndex = 0;
        start();
    }

    // 0: show next item, 1: stop scrolling, 2: rebuild and restart
    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    View v = getNextView();
                    adapter.bindView(v, adapter.getItem(currentIndex));
                    AdvertSwitcher.this.showNext();
                    if (adapter.getCount() != 0) {
                        // Advances and wraps the index: with 3 items, index 2 becomes 3 % 3 = 0.
                        // With no items, nothing is rescheduled and the loop ends.
                        currentIndex = ++currentIndex % adapter.getCount();
                        scrollHandler.sendEmptyMessageDelayed(0, timeSpan);
                    }
                    break;
                case 1:
                    scrollHandler.removeMessages(0);
                    break;
                case 2:
                    // Clearing the views makes start install the factory again and rebuild both
                    // children before the first item is shown.
                    currentIndex = 0;
                    removeAllViews();
                    start();
                    break;
            }
        }
    }
}
