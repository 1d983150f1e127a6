/*
 * Shows a list of ImageLink banners in an auto-scrolling ViewPager with a dot indicator, both
 * found by id in onFinishInflate, so setData must follow inflation. setData stores the list and
 * interval and builds a looping BannerAdapter. The adapter maps large virtual page numbers onto
 * real indices by modulo and starts near the middle of its range. The indicator and delayed
 * auto-scroll are enabled only when there is more than one image. Touch dispatch pauses
 * auto-scroll while a finger is down and resumes it on release or cancel, and taps reach
 * OnItemClickListener with the real index.
 */
package com.welnelin.mishifeng.main.product.widget;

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
import com.welnelin.mishifeng.common.widget.BannerIndicator;
import com.welnelin.mishifeng.common.widget.FixedAutoScrollViewPager;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BannerView extends RelativeLayout {

    private FixedAutoScrollViewPager viewPager;
    private BannerIndicator indicator;
    private List<ImageLink> images;
    private OnItemClickListener itemClickListener;
    /**
     * Press coordinates recorded on ACTION_DOWN and compared against each ACTION_MOVE.
     */
    private int downX;
    private int downY;
    private Context context;
    private boolean  autoScroll = true;//默认开启自动滚动
    /**
     * Shared map whose bannerId is overwritten for every page the looping adapter creates and is
     * then sent as the ex_home_banner event.
     */
    private HashMap<String,Object> trackParams = new HashMap<>();
    /**
     * Used both as the postDelayed delay before the first start in setData and as the interval
     * given to the pager; 0 or less keeps auto-scroll off.
     */
    private int autoScrollInterval;
    /**
     * When positive, banner images load through loadImageWithRatioOverride with this width;
     * otherwise the plain placeholder load is used.
     */
    private int newWidth;


    //根据滑动方向决定是否允许父容器拦截触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x;
        int y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Parent interception is blocked from the start so a horizontal swipe reaches the
                // pager, and auto-scroll pauses while the banner is touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                y = (int) ev.getY();
                int disX = Math.abs(x - downX);
                int disY = Math.abs(y- downY);
                // Mostly vertical drags are handed back to the parent: moving 5 px across and 20
                // down releases it, while 30 across and 10 down, or an equal split, keeps it
                // blocked.
                if(disY > disX){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both release and cancel restart auto-scroll, so it resumes even when the parent
                // takes over the gesture.
                startAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public BannerView(Context context) {
        // The shorter constructors chain to the three-argument one; each also stores context for
        // setupAdapter.
        this(context,null);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups are skipped in the layout editor, leaving viewPager and indicator null
        // there.
        if (!isInEditMode()) {
            viewPager = findViewById(R.id.loop_view);
            viewPager.setFocusable(true);
            indicator = findViewById(R.id.loop_indicator);
            indicator.setDotMargin(9);
            indicator.setPaddingBottom(3);
            indicator.setPaddingTop(3);
            indicator.setPaddingLeft(6);
            indicator.setPaddingRight(6);
            indicator.setSelectedColor(selectedColor);
            indicator.setUnselectedColor(unselectedColor);
            indicator.setRadiusPadding(0);
            // Keeps up to five pages on each side of the current one attached.
            viewPager.setOffscreenPageLimit(5);
        }
        super.onFinishInflate();
    }
    public void setNewWidth(int width){
        newWidth = width;
    }

    public  interface OnItemClickListener {
        void onItemClick(int position, ImageLink link);
    }
    public  void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public void setData(List<ImageLink> data,int autoScrollInterval){
        this.autoScrollInterval = autoScrollInterval;
        images = data;

        boolean hasData = setupAdapter(context);
        // Example: three images with interval 3000 show the indicator and start scrolling 3000 ms
        // later; one image stops the pager and hides the indicator; a null or empty list only
        // stops the pager and leaves the indicator as it was.
        if (hasData && autoScroll) {
            if(images != null && images.size()>1) {
                indicator.setVisibility(VISIBLE);
                if(autoScrollInterval > 0) {
                    postDelayed(this::startAutoScroll,autoScrollInterval);
                }
            }else{
                viewPager.stopAutoScroll();
                indicator.setVisibility(GONE);
            }
        }
    }
    private static final int selectedColor = Color. argb(255, 253, 204, 2);
    private static final int unselectedColor = Color. argb(255, 248, 248, 248);

    private boolean setupAdapter(Context context) {
        if(images != null && !images.isEmpty()){
            // A new adapter is built on each call with looping on; recenter runs again after
            // setAdapter so the jump applies to the attached pager, and the indicator restarts at
            // dot 0.
            BannerAdapter adapter = new BannerAdapter(viewPager,images,true);
            viewPager.setAdapter(adapter);
            adapter.recenter();
            indicator.setupViewPager(viewPager, images.size());
            indicator.setSelectedPosition(0);
        }else{
            viewPager.stopAutoScroll();
            return false;
        }
        return true;
    }

    class BannerAdapter extends PagerAdapter implements View.OnClickListener {
        private List<ImageLink> images;
        private SimpleImageView[] views;
        private boolean loop = false;
        private WeakReference<ViewPager> pagerRef;

        public BannerAdapter(ViewPager pager,List<ImageLink> l,boolean loop) {
            pagerRef = new WeakReference<>(pager);
            setData(l, loop);
        }

        private void recenter(){
            if(pagerRef != null && loop) {
                ViewPager pager = pagerRef.get();
                if(pager != null) {
                    int size = images.size();
                    // 1000 minus 1000 % size is the largest multiple of size not above 1000, so
                    // the start page maps to real index 0 with room to swipe backwards; for 3
                    // images 1000 % 3 is 1, the pager goes to 999, and 999 % 3 is 0.
                    int i = 1000% size;
                    pager.setCurrentItem(1000 - i);
                }
            }
        }

        private int toRealPosition(int position){
            if(loop) {
                // Virtual pages wrap by modulo, e.g. page 1004 with 3 images is index 2; an empty
                // list divides by 1 instead of 0.
                position = position % ((images != null && !images.isEmpty())?images.size():1);
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // In loop mode more than one image gives 50,000 virtual pages, a single image gives 1
            // so it cannot be swiped, and an empty list gives 0.
            if(loop){
                if(images != null && !images.isEmpty()) {
                    if(images.size()>1){
                        return 1000*50;//限制5w次个
                    }
                    return images.size();
                }else{
                    return 0;
                }
            }else {
                return images != null?images.size():0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // The looping branch inflates a fresh view for every page and sends an exposure event
            // each time the pager creates a page, so revisiting a destroyed page tracks again.
            if (loop) {
                int realPosition = toRealPosition(position);
                ImageLink link = images.get(realPosition);
                view = View.inflate(getContext(), R.layout.common_layout_banner_item, null);
                BannerView.this.trackParams.put("bannerId",link.getId());
                SimpleImageView imageView = view.findViewById(R.id.iv_thumbnail);
                RoundingParams roundingParams = new RoundingParams();
                // Looping pages use 10dp corners; the non-looping branch below uses 6dp.
                roundingParams.setCornersRadius(DipUtil.dipToPx(getContext(),10));
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                hierarchy.setRoundingParams(roundingParams);
                imageView.setHierarchy(hierarchy);
                imageView.setOnClickListener(this);
                container.addView(view);
                ImageInfo imageInfo = link.getImage();
                if(BannerView.this.newWidth > 0){
                    imageView.loadImageWithRatioOverride(imageInfo.getUrl(),imageInfo.getWidth(),imageInfo.getHeight(),BannerView.this.newWidth,R.drawable.ic_main_banner_placeholder);
                }else{
                    imageView.loadImageWithPlaceholder(imageInfo.getUrl(),imageInfo.getWidth(),imageInfo.getHeight(),R.drawable.ic_main_banner_placeholder);
                }
                Tracker.trackEventMap("ex_home_banner", BannerView.this.trackParams);
                return view;
            } else {
                ImageLink link = images.get(position);
                // Non-looping pages first look in the views cache and inflate only when the slot
                // is empty.
                view = views[position];
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.common_layout_banner_item, null);
                }
                SimpleImageView imageView = view.findViewById(R.id.iv_thumbnail);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(DipUtil.dipToPx(getContext(),6));
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                hierarchy.setRoundingParams(roundingParams);
                imageView.setHierarchy(hierarchy);
                imageView.setOnClickListener(this);
                container.addView(view);
                ImageInfo imageInfo = link.getImage();
                if(BannerView.this.newWidth > 0){
                    imageView.loadImageWithRatioOverride(imageInfo.getUrl(),imageInfo.getWidth(),imageInfo.getHeight(),BannerView.this.newWidth,R.drawable.ic_main_banner_placeholder);
                }else{
                    imageView.loadImageWithPlaceholder(imageInfo.getUrl(),imageInfo.getWidth(),imageInfo.getHeight(),R.drawable.ic_main_banner_placeholder);
                }
            }
            return view;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The clicked index comes from the indicator's selected dot, converted with
                // toRealPosition and checked against the list size before the listener is called.
                int p = indicator.getSelectedPosition();
                int r = toRealPosition(p);
                if(r < images.size()) {
                    itemClickListener.onItemClick(r,images.get(r));
                }
            }
            // Click tracking runs whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setData(List<ImageLink> images, boolean loop) {
            this.loop = loop;
            // A null list keeps the previous images and skips notifyDataSetChanged, though loop
            // has already been updated.
            if(images == null) return;
            this.images = images;
            if(!loop){
                // The view cache exists only for non-looping adapters.
                this.views = new SimpleImageView[images.size()];
            }
            notifyDataSetChanged();
            recenter();
        }
    }

    public void stopAutoScroll(){
        try {
        // Exceptions from the pager are printed and swallowed; stopping does nothing when there
        // are no images.
        if (autoScroll&&images != null&&!images.isEmpty()) {

                if (viewPager != null) {
                    viewPager.stopAutoScroll();
                }

        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void startAutoScroll(){
        try {
        // Restarting needs more than one image and a positive interval, the same conditions under
        // which setData scheduled it.
        if (autoScroll&&images != null&&images.size()>1&&autoScrollInterval > 0) {

                if (viewPager != null) {
                    viewPager.startAutoScroll(autoScrollInterval);
                }

        } }catch (Exception e){
            e.printStackTrace();
        }
    }

}
