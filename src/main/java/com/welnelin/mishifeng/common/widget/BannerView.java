/*
 * Hosts an auto-scrolling image banner. After inflation it finds its pager and dot indicator
 * children and styles the indicator; setData then builds a looping adapter, links the indicator to
 * the pager and schedules auto scrolling. The adapter maps the pager's large virtual page range
 * onto the image list, loads each image with rounded corners and reports taps through
 * OnItemClickListener using the indicator's selected index. Touch handling pauses auto scrolling
 * while a finger is down and decides whether the parent may take over the gesture.
 */
package com.welnelin.mishifeng.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.ImageInfo;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BannerView extends RelativeLayout {
    /**
     * One map is reused for every exposure event, and its bannerId entry is overwritten for each
     * page that is built.
     */
    private HashMap<String, Object> trackParams = new HashMap<>();

    //默认选中样式的颜色
    private static final int defaultSelectedColor = Color.argb(0xFF, 0xFD, 0xCC, 0x02);
    //默认未选中样式的颜色
    private static final int defaultUnselectedColor = Color.argb(0xFF, 0xF8, 0xF8, 0xF8);


    //控制自动滚动时间间隔
    private int autoScrollInterval;
    //点击事件监听器
    private BannerView.OnItemClickListener itemClickListener;
    //自动滚动开关
    private boolean autoScrollEnabled = true;
    //图片数据
    private List<ImageLink> images;
    //作用于banner的图片new width
    private int imageWidth;
    //上下文
    private Context context;
    //底部指示器
    private BannerIndicator indicator;
    //自定义图片轮播控件
    private FixedAutoScrollViewPager viewPager;
    //在onTouch事件中的坐标
    private int touchDownX;
    /**
     * The down coordinates are compared with later MOVE positions to tell vertical drags from
     * horizontal ones.
     */
    private int touchDownY;

    /**
     * 点击banner时的回调接口
     */
    public interface OnItemClickListener {

        /**
         * The position is an index into the data list, from 0 to size-1.
         */
        void onItemClick(int position, ImageLink link);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The context is kept because setData builds the adapter with it.
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        this.context = context;
    }

    public BannerView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * 分发touch事件到基类
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This claims the gesture from the parent at once, so the parent cannot take a
                // horizontal swipe before the MOVE events decide.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                //停止自动滚动
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                int differY = Math.abs((int) ev.getY() - touchDownY);
                int differX = Math.abs((int) ev.getX() - touchDownX);
                // A mostly vertical drag is handed back to the parent so an enclosing scroll
                // container can scroll. Horizontal or equal movement stays with the banner.
                if (differY > differX) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                //启动自动滚动
                startAutoScroll();
                break;

            // A cancelled gesture also resumes scrolling, so the banner does not stay paused when
            // a parent takes over.
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;

            default:
                break;

        }
        // The event always reaches the base class afterwards. This method only adjusts parent
        // interception and auto scrolling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载控件，并对ViewPager设置一些参数
     */
    @Override
    protected void onFinishInflate() {
        // In the layout editor the children are not looked up or styled.
        if (!this.isInEditMode()){
            // The layout must contain these two ids with these exact types, or the casts fail.
            viewPager = (FixedAutoScrollViewPager) findViewById(R.id.loop_view);
            viewPager.setFocusable(true);
            indicator = (BannerIndicator) findViewById(R.id.loop_indicator);
            //指定控件和控件之间的间隔
            indicator.setDotMargin(9);
            // These values are in dp. They are set before setData calls setupViewPager, which
            // reads them to compute the indicator width.
            indicator.setPaddingBottom(3);
            indicator.setPaddingTop(3);
            indicator.setPaddingLeft(6);
            indicator.setPaddingRight(6);
            indicator.setSelectedColor(defaultSelectedColor);
            indicator.setUnselectedColor(defaultUnselectedColor);
            indicator.setRadiusPadding(0);

            // This keeps up to five pages on each side of the current one alive instead of
            // rebuilding them while swiping.
            viewPager.setOffscreenPageLimit(5);

        }


        super.onFinishInflate();
    }

    public void setNewWidth(int width) {
        // A positive width makes the adapter use loadImageWithRatioOverride. It only affects pages
        // built after it is set.
        this.imageWidth = width;
    }

    /**
     *  提供给外部设置banner点击事件的监听器
     * @param listener 点击事件监听器
     */
    public void setOnItemClickListener(BannerView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 对外调用接口，设置banner数据，并按间隔启动自动滚动
     */
    public void setData(List<ImageLink> data, int interval) {
        autoScrollInterval = interval;
        images = data;
        // When the list is null or empty, initAdapter returns false and the indicator's visibility
        // is left unchanged.
        if (initAdapter(context) && autoScrollEnabled) {
            if (data != null && data.size() > 1) {
                indicator.setVisibility(View.VISIBLE);

                if (interval > 0) {
                    // The first auto scroll starts one interval after the data is set, and
                    // startAutoScroll checks its conditions again when it runs.
                    postDelayed(this::startAutoScroll, interval);
                }

            } else {
                // A single image has nothing to rotate, so scrolling stops and the dots are
                // hidden.
                viewPager.stopAutoScroll();
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化适配器
     */
    private boolean initAdapter(Context context) {
        if (null == images || images.isEmpty()) {
            viewPager.stopAutoScroll();
            return false;
        }
        // A new adapter is created on every call, always in loop mode.
        BannerAdapter adapter = new BannerAdapter(viewPager, images, true);
        viewPager.setAdapter(adapter);
        // This moves the pager to a virtual page whose real index is 0, and the indicator is then
        // set to match.
        adapter.scrollToCenter();

        // viewPager is a ViewPager subclass, so the indicator registers as its page listener and
        // uses the list size as its page count.
        indicator.setupViewPager(viewPager, images.size());
        indicator.setSelectedPosition(0);
        return true;

    }

    /**
     * 自定义适配器类，作为ViewPager的适配器
     */
    class BannerAdapter extends PagerAdapter implements View.OnClickListener{
        private List<ImageLink> items;
        private boolean loop = false;
        /**
         * The pager is held weakly, so the adapter alone does not keep it alive.
         */
        private WeakReference<ViewPager> pagerRef;

        public BannerAdapter(ViewPager vp, List<ImageLink> data, boolean loop) {
            this.pagerRef = new WeakReference<>(vp);

            updateData(data, loop);
        }

        private void scrollToCenter() {
            if (null == pagerRef || !loop) return;
            final ViewPager vp = pagerRef.get();
            if (null == vp) return;
            // This picks the largest multiple of the list size that is not above 1000, so the
            // start page has real index 0 and leaves many pages behind it. With 3 images, 1000 - 1
            // gives 999.
            vp.setCurrentItem(1000 - 1000 % items.size());
        }

        private int getRealPosition(int position){
            if (loop) {
                // A null or empty list uses 1 as the divisor, so the modulo cannot divide by zero.
                position = position % (null == items || items.isEmpty() ? 1: items.size());
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (loop) {
                if (null == items || items.isEmpty()) {
                    return 0;
                }
                if (items.size() > 1) {
                    // More than one image gives a large fixed virtual count, so swiping appears
                    // endless. A single image gives one page that cannot be swiped.
                    return 50000;
                } else {
                    return items.size();
                }
            } else {
                return items != null ? items.size() : 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleImageView loopImageView = null;
            ImageLink node = null;
            if (loop) {
                position = getRealPosition(position);
                node = items.get(position);
            } else {
                node = items.get(position);
            }
            View loopLayout = null;
            if(loop){
                // Loop mode inflates a fresh layout for every page, while the non-loop branch
                // reuses a cached view for the position when one is stored.
                loopLayout = View.inflate(getContext(), R.layout.common_layout_banner_item,null);
            }else {
                loopLayout = itemViews[position];
                if(loopLayout==null){
                    loopLayout = View.inflate(getContext(), R.layout.common_layout_banner_item,null);
                }
            }
            loopImageView = (SimpleImageView) loopLayout.findViewById(R.id.iv_thumbnail);
            RoundingParams roundingParams = new RoundingParams();
            // Loop mode uses 10 dp corners and non-loop mode uses 6 dp.
            if(loop){
                //修改圆角半径
                roundingParams.setCornersRadius(DipUtil.dpToPx(getContext(), 10));
            }else{
                //修改圆角半径
                roundingParams.setCornersRadius(DipUtil.dpToPx(getContext(), 6));
            }

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            hierarchy.setRoundingParams(roundingParams);
            loopImageView.setHierarchy(hierarchy);
            loopImageView.setOnClickListener(this);
            // The page is added before its image starts loading, and the same view is returned as
            // the key that isViewFromObject compares.
            container.addView(loopLayout);
            ImageInfo image = node.getImage();
            if(imageWidth>0) {
                loopImageView.loadImageWithRatioOverride(image.getUrl(), image.getWidth(), image.getHeight(), imageWidth,R.drawable.ic_main_banner_placeholder);
            }else{
                loopImageView.loadImageWithPlaceholder(image.getUrl(), image.getWidth(), image.getHeight(), R.drawable.ic_main_banner_placeholder);
            }
            if(loop){
                // An exposure event is sent each time a loop page is built, so pages created ahead
                // of time are reported too.
                trackParams.put("bannerId", node.getId());
                Tracker.trackEventMap("ex_home_banner", trackParams);
            }

            return loopLayout;
        }

        private SimpleImageView[] itemViews;

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener != null) {
                // This uses the indicator's selected index, already wrapped to the list range,
                // rather than the tapped view.
                int pos = getRealPosition(indicator.getSelectedPosition());
                if (pos < items.size()) {
                    itemClickListener.onItemClick(pos, items.get(pos));
                }
            }
            // Analytics click tracking runs whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick (v);
        }

        public void updateData(List<ImageLink> data, boolean isloop) {
            this.loop = isloop;
            // A null list keeps the old items but still changes the loop flag.
            if (data == null) {
                return;
            }
            items = data;
            if (!loop) {
                // Only non-loop mode needs the array of per-position view slots.
                itemViews = new SimpleImageView[items.size()];
            }
            notifyDataSetChanged();
            scrollToCenter();
        }

    }
    /**
     * 启动自动滚动
     */
    public void startAutoScroll() {
        try{
            // With one image or none, or no interval, nothing scrolls, as setData starts it.
            // Exceptions are printed and swallowed.
            if(!autoScrollEnabled || images == null || images.size() <= 1 || autoScrollInterval <= 0) {
                return;
            }
            if (null != viewPager) {
                viewPager.startAutoScroll(autoScrollInterval);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        try{
            // With no images this returns early, so touching an empty banner does nothing to the
            // pager.
            if (!autoScrollEnabled || images == null || images.isEmpty()){
                return;
            }
            if (null != viewPager) {
                viewPager.stopAutoScroll();
            }
        }catch (Exception ex){ex.printStackTrace();}
    }


}
