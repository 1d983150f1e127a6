/*
 * Hosts a looping banner carousel. setData hands the banner list to a new BannerAdapter on the
 * FixedAutoScrollViewPager, moves the pager far from page zero and attaches the BannerIndicator as
 * its page listener. The pager and indicator are found by id in onFinishInflate, so setData needs
 * inflation to have finished. Touch-down pauses auto-scroll and touch-up or cancel resumes it.
 * With more than one banner and a positive interval, scrolling starts one interval after setData.
 * Taps on a page report the banner at the indicator's selected index to the OnItemClickListener.
 */
package com.welnelin.mishifeng.main.home.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.home.model.Banner;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BannerView extends RelativeLayout {

    private BannerIndicator indicator;
    private FixedAutoScrollViewPager viewPager;

    /**
     * The same list object is handed to the adapter. Start and stop treat null or empty as nothing
     * to scroll.
     */
    private ArrayList<Banner> banners;
    private int autoScrollInterval;
    private boolean autoScrollEnabled = true;

    /**
     * A single map reused for every page; its bannerId entry is overwritten each time a loop-mode
     * page is built.
     */
    private HashMap<String, String> trackParams = new HashMap<>();

    private int touchDownX;
    private int touchDownY;

    private Context context;

    private static final int selectedColor = Color.argb(255, 253, 204, 2);
    private static final int unselectedColor = Color.argb(255, 248, 248, 248);

    private OnItemClickListener itemClickListener;

    public BannerView(Context context) {
        this(context, null);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * With interval 3000, the first page change comes about 6000 ms after this call: the post
     * waits one interval, then the pager waits another before its first tick.
     */
    public void setData(ArrayList<Banner> banners, int interval) {
        this.autoScrollInterval = interval;
        this.banners = banners;
        if (setupPager(context) && autoScrollEnabled) {
            if (banners != null && banners.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
                // Start scroll
                if (interval > 0) {
                    postDelayed(this::startAutoScroll, interval);
                }
            } else {
                // A single banner hides the dots and stops any running auto-scroll.
                viewPager.stopAutoScroll();
                indicator.setVisibility(View.GONE);
            }
        }
    }

    private boolean setupPager(Context context) {
        // Null or empty data stops scrolling and leaves the previous adapter in place.
        if (banners == null || banners.isEmpty()) {
            viewPager.stopAutoScroll();
            return false;
        } else {
            // A fresh adapter is built on every call, always in loop mode.
            BannerAdapter adapter = new BannerView.BannerAdapter(viewPager, banners, true);
            viewPager.setAdapter(adapter);
            // Centres again after setAdapter, because the centring call inside the constructor ran
            // while the pager still held its old adapter.
            adapter.centerCurrentItem();
            // The centred item is a multiple of the banner count, so it shows banner 0. This
            // matches the explicit reset of the indicator below.
            indicator.setViewPager(viewPager, banners.size());
            // Seek to the first page
            indicator.setSelectedPosition(0);
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                // Disallow parents to intercept touch events.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down position is kept so MOVE can compare horizontal and vertical travel.
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // When vertical travel exceeds horizontal, as with dx 5 and dy 20, the parent may
                // intercept again; otherwise the banner keeps the gesture.
                if (Math.abs(y - touchDownY) > Math.abs(x - touchDownX)) {
                    // 垂直方向
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
        }
        // Pausing and resuming happen here, before the children receive the event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        // Skipped in the layout editor, which leaves viewPager and indicator null.
        if (!isInEditMode()) {
            viewPager = findViewById(R.id.loop_view);
            viewPager.setFocusable(true);
            indicator = findViewById(R.id.loop_indicator);
            // These indicator sizes are dp values that the setters convert to pixels.
            indicator.setDotMargin(9);
            indicator.setPaddingBottom(3);
            indicator.setPaddingTop(3);
            indicator.setPaddingLeft(6);
            indicator.setPaddingRight(6);
            indicator.setSelectedColor(selectedColor);
            indicator.setUnselectedColor(unselectedColor);
            indicator.setRadiusPadding(0);
            // Keeps up to 5 pages on each side of the current one alive, so nearby banners are not
            // rebuilt while paging.
            viewPager.setOffscreenPageLimit(5);
        }
        super.onFinishInflate();
    }

    public void startAutoScroll() {
        // Does nothing when disabled or with no data, so touches on an empty banner do not start
        // the pager's timer.
        if (!autoScrollEnabled || banners == null || banners.isEmpty()) {
            return;
        }
        if (viewPager != null) {
            viewPager.startAutoScroll(autoScrollInterval);
        }
    }

    public void stopAutoScroll() {
        if (!autoScrollEnabled || banners == null || banners.isEmpty()) {
            return;
        }
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Each page is a banner image view. In loop mode the page count is inflated so the pager can
     * move both ways, and positions map back to banners by modulo.
     */
    class BannerAdapter extends PagerAdapter implements OnClickListener {

        private ArrayList<Banner> banners;
        /**
         * A weak reference, so the adapter alone does not keep the pager reachable.
         */
        private WeakReference<ViewPager> pagerRef;
        private SimpleImageView[] itemViews;
        private boolean loop = false;

        public BannerAdapter(ViewPager viewPager, ArrayList<Banner> banners, boolean loop) {
            pagerRef = new WeakReference<>(viewPager);
            updateData(banners, loop);
        }

        /**
         * With 3 banners this selects 1000 - 1 = 999, and 999 % 3 = 0 gives banner 0, leaving 999
         * pages to scroll back through. With one banner it asks for 1000, which the pager clamps
         * to its single page.
         */
        private void centerCurrentItem() {
            if (pagerRef == null || !loop) {
                return;
            }
            ViewPager pager = pagerRef.get();
            if (pager == null) {
                return;
            }
            // 设置当前item
            // 往后移动一段距离， 以便可以往前滚动
            pager.setCurrentItem(1000 - (1000 % banners.size()));
        }

        /**
         * Null data keeps the previous list but still records the loop flag.
         */
        public void updateData(ArrayList<Banner> banners, boolean loop) {
            this.loop = loop;
            if (banners == null) {
                return;
            }
            this.banners = banners;
            if (!loop) {
                itemViews = new SimpleImageView[banners.size()];
            }
            notifyDataSetChanged();
            centerCurrentItem();
        }

        @Override
        public int getCount() {
            if (loop) {
                if (banners == null || banners.isEmpty()) {
                    return 0;
                } else {
                    // More than one banner gives 50000 virtual pages. A single banner gives one
                    // page, so there is nothing to swipe to.
                    return banners.size() > 1 ? 50000 : banners.size();
                }
            } else {
                return banners != null ? banners.size() : 0;
            }
        }

        private int toRealPosition(int position) {
            if (loop) {
                // Avoids a zero divisor in the modulo when the list is null or empty.
                int realCount = (banners == null || banners.isEmpty()) ? 1 : banners.size();
                return position % realCount;
            } else {
                return position;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Loop mode inflates a new view for every page, rounds its corners by 10 dp and
            // records an exposure event for the banner. The other branch rounds by 6 dp and
            // records no event.
            if (loop) {
                int realPosition = toRealPosition(position);
                Banner banner = banners.get(realPosition);
                View itemView = inflate(getContext(), R.layout.main_layout_banner_item, null);
                SimpleImageView thumbnail = itemView.findViewById(R.id.iv_thumbnail);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(DipUtil.c(getContext(), 10));
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                hierarchy.setRoundingParams(roundingParams);
                thumbnail.setHierarchy(hierarchy);

                thumbnail.setOnClickListener(this);

                container.addView(itemView);
                thumbnail.a(banner.getImage(), banner.getWidth(), banner.getHeight(), R.drawable.ic_main_banner_placeholder);

                trackParams.put("bannerId", banner.getId());
                Tracker.a("ex_home_banner", trackParams);
                return itemView;
            } else {
                Banner banner = banners.get(position);
                // Takes the view from itemViews when that slot holds one, otherwise inflates a new
                // one.
                View itemView = itemViews[position];
                if (itemView == null) {
                    itemView = inflate(getContext(), R.layout.main_layout_banner_item, null);
                }
                SimpleImageView thumbnail = itemView.findViewById(R.id.iv_thumbnail);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(DipUtil.c(getContext(), 6));
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                hierarchy.setRoundingParams(roundingParams);
                thumbnail.setHierarchy(hierarchy);

                thumbnail.setOnClickListener(this);

                container.addView(itemView);
                thumbnail.a(banner.getImage(), banner.getWidth(), banner.getHeight(), R.drawable.ic_main_banner_placeholder);
                return itemView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, so it is removed directly, and
            // isViewFromObject matches by identity for the same reason.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Uses the indicator's selected index, not the tapped view. That index is already
                // folded, so the modulo leaves it unchanged: pager item 1001 with 3 banners gives
                // dot 2 and banner 2. Indices beyond the current list are skipped.
                int index = toRealPosition(indicator.getSelectedPosition());
                if (index < banners.size()) {
                    itemClickListener.onItemClick(index, banners.get(index));
                }
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position, Banner banner);

    }

}
