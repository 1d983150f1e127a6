/*
 * Image carousel that pages through a list of image URLs in a ViewPager, shows a current/total
 * counter and can advance on a timer. loadBanners passes the URLs to the inner BannerAdapter and
 * switches it to loop mode. In loop mode a long virtual page range maps back onto the real images
 * by modulo. Autoplay is driven by one Handler message: each delivered message moves one page and
 * schedules the next. The autoPlay and paused flags together decide whether a new message may be
 * queued. Touches pause playback, and window attach and detach reschedule or cancel the pending
 * message.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleBannerView extends ConstraintLayout {
    private ViewPager viewPager;
    private TextView positionText;
    private int bannerCount = 0;
    private BannerAdapter bannerAdapter;
    private boolean autoPlay = false;
    /**
     * Checked both when scheduling and when a message arrives, so a message queued before pause()
     * is dropped without moving the page.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private int intervalMillis = 5000;

    private Handler autoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The what value 1 is the only autoplay message. Wrapping happens at getCount, which
            // is 50000 in loop mode, so page 0 is reached again only after the whole virtual
            // range.
            if (msg.what == 1 && !paused.get()) {
                if (bannerAdapter == null) {
                    return true;
                }
                int currentItem = viewPager.getCurrentItem() + 1;
                if (currentItem >= bannerAdapter.getCount()) {
                    currentItem = 0;
                }
                viewPager.setCurrentItem(currentItem);
                // Rescheduling from inside the handler keeps the chain going at one page per
                // interval.
                scheduleNextPage();
            }
            return true;
        }
    });

    public SimpleBannerView(Context context) {
        super(context);
        initView(context);
    }

    private int touchDownX;
    private int touchDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch down the parent is told not to intercept, so a horizontal swipe reaches
                // the ViewPager even inside a vertical scroller. Autoplay is paused while the
                // finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                pause();
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel both restart autoplay with the last interval. After setBannerData,
                // which does not start playback itself, a finished touch still starts it at the
                // default 5000 ms when there are two or more banners.
                startAutoPlay(intervalMillis);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int offsetX = Math.abs(moveX - touchDownX);
                int offsetY = Math.abs(moveY - touchDownY);
                // Once the finger has moved further vertically than horizontally from the down
                // point, interception is allowed again so the parent can scroll.
                if (offsetY > offsetX) {// 上下滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {// 禁止父组件拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay(intervalMillis);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setBannerData(ArrayList<String> images) {
        loadBanners(images, -1);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.product_layout_model_detail_banner, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        positionText = (TextView) findViewById(R.id.tv_position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (bannerAdapter != null) {
                    // Shows the 1-based real position; for example, virtual page 999 with 3 images
                    // shows 1/3.
                    positionText.setText(String.format("%s/%s", bannerAdapter.getRealPosition(position) + 1, bannerCount));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Created with no images and loop off; the first loadBanners call turns loop mode on.
        bannerAdapter = new BannerAdapter(viewPager, null, false);
        viewPager.setAdapter(bannerAdapter);
    }

    public void startAutoPlay(int millis) {
        this.intervalMillis = millis;
        // Autoplay needs at least two banners. With one or none, this call only clears paused.
        autoPlay = bannerCount > 1;
        paused.set(false);
        scheduleNextPage();
    }

    private void scheduleNextPage() {
        if (!autoPlay || paused.get()) {
            return;
        }
        // Dropping pending messages first keeps at most one autoplay message queued, so repeated
        // starts do not speed up paging.
        autoPlayHandler.removeCallbacksAndMessages(null);
        autoPlayHandler.sendEmptyMessageDelayed(1, intervalMillis);
    }

    public void loadBanners(ArrayList<String> images, int millis) {
        bannerCount = images != null ? images.size() : 0;
        // setBannerData passes -1, so it loads the images without starting autoplay.
        autoPlay = bannerCount > 1 && millis > 0;
        // Reset to 1 because setData moves to a page whose real position is 0.
        positionText.setText(String.format("%s/%s", 1, bannerCount));
        bannerAdapter.setData(images, true);
        if (millis > 0) {
            startAutoPlay(millis);
        }
    }

    public SimpleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void pause() {
        autoPlay = false;
        // Leaves the queued message in place; the paused flag makes the handler ignore it.
        paused.set(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer after reattachment only when autoplay is on and not paused.
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears queued messages so the Handler stops paging a view that is no longer attached.
        autoPlayHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public SimpleBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    class BannerAdapter extends PagerAdapter {
        private ArrayList<String> images;
        /**
         * Held weakly, so the adapter does not keep the ViewPager alive by itself.
         */
        private WeakReference<ViewPager> pagerRef;
        private boolean loop = false;

        public BannerAdapter(ViewPager vp, ArrayList<String> images, boolean hasMore) {
            this.pagerRef = new WeakReference<>(vp);
            setData(images, hasMore);
        }

        private int getRealPosition(int position) {
            if (loop) {
                // In loop mode a virtual position maps onto the list by modulo; for example,
                // position 1001 with 3 images is index 2. An empty or null list uses 1 as the
                // divisor, which avoids a division by zero.
                position %= images != null && !images.isEmpty() ? images.size() : 1;
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Loop mode with two or more images exposes 50000 virtual pages, which makes swiping
            // feel endless. A single image gives one page, so it cannot be swiped.
            if (loop) {
                if (images == null || images.isEmpty()) {
                    return 0;
                } else if (images.size() > 1) {
                    return 50000;
                } else {
                    return images.size();
                }
            }
            return images != null ? images.size() : 0;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url;
            // Both branches build the same kind of page and differ only in the index. Each page
            // gets a fresh image view, which destroyItem removes again.
            if (loop) {
                url = images.get(getRealPosition(position));
                SimpleImageView imageView = new SimpleImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView);
                imageView.setImageURI(url);
                return imageView;
            } else {
                url = images.get(position);
                SimpleImageView imageView = new SimpleImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView);
                imageView.setImageURI(url);
                return imageView;
            }
        }

        private void resetPosition() {
            if (pagerRef != null && loop) {
                ViewPager vp = pagerRef.get();
                if (vp != null) {
                    if (images != null && !images.isEmpty()) {
                        // Starts near virtual page 1000, at a multiple of the list size, so the
                        // real position is 0 and there is room to swipe backwards; for example, 3
                        // images gives 1000 - 1 = 999.
                        vp.setCurrentItem(1000 - 1000 % images.size());
                    }
                }
            }
        }

        public void setData(ArrayList<String> images, boolean loop) {
            this.loop = loop;
            // loop is updated even for a null list, but the old images and current page are kept.
            if (images == null) {
                return;
            }
            this.images = images;
            // Notifies before repositioning, so the ViewPager knows the new page count before
            // setCurrentItem.
            notifyDataSetChanged();
            resetPosition();
        }
    }
}
