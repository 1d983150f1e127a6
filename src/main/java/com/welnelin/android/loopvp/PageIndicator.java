/*
 * Draws a centred row of page dots for a ViewPager or LoopViewPager. The current page is a larger
 * dot in the selected colour inside a halo of the unselected colour. Every other page is a dot of
 * the unselected colour inside a thin ring of the selected colour. setViewPager must run first: it
 * creates the three paints, registers this view for page events, reads the page count and computes
 * the content width that onMeasure and onDraw share. Page events are reduced to an index in [0,
 * slideCount), passed to the PageChangeListener if one is set, and then trigger a redraw.
 */
package com.welnelin.android.loopvp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * 类描述：ViewPager圆点指示器
 */

public class PageIndicator extends View implements ViewPager.OnPageChangeListener, LoopViewPager.OnPageChangeListener {

    private int width;//控件自身宽度
    private int contentWidth;//圆点内容总宽
    private Paint selectedPaint;
    private Paint unselectedPaint;
    /**
     * Stroke paint in the selected colour, drawn around unselected dots.
     */
    private Paint ringPaint;
    private int radius = dpToPx(getContext(), 2.25f);//圆点半径
    private int selectedRadius = dpToPx(getContext(), 3);//选中样式圆点半径
    /**
     * Raw pixels, not converted from dp. Used as the ring width and the halo width, and added to
     * the radius in each dot's horizontal slot.
     */
    private int radiusPadding = 1;//半径内边距
    private int dotMargin = dpToPx(getContext(), 3);//圆点间距
    private int paddingTop = dpToPx(getContext(), 15);//顶部内边距
    private int paddingBottom = dpToPx(getContext(), 15);//底部内边距
    private int selectedColor = Color.argb(255, 255, 255, 255);//选中颜色-白色
    private int unselectedColor = Color.argb(0, 255, 255, 255);//未选中颜色-透明
    private int slideCount;//页面总数
    private int selectedPosition;//当前选中位置
    private PageChangeListener pageChangeListener;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int measureDimension(int measureSpec, int defaultSize) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int result;
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
        }

        return result;
    }

    public int getDotMargin() {
        return dotMargin;
    }

    public PageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public int getRadius() {
        return radius;
    }

    public int getRadiusPadding() {
        return radiusPadding;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row using contentWidth from setViewPager. With width 100 and contentWidth
        // 42, the row starts at x 29.
        int startLeft = (width - contentWidth) / 2;
        int startTop = radius + paddingTop;//纵坐标上左点 即圆形中点处
        // Each dot's slot is radius + radiusPadding wide on each side, so the first centre is that
        // far in from startLeft.
        int startLeftD = startLeft + radius + radiusPadding;//横坐标上左点 即圆形中点处
        for (int i = 0; i < slideCount; i++) {
            boolean selected = selectedPosition == i ? true : false;
            if (selected) {
                // Draws the halo first in the unselected colour, then the selected dot over it,
                // leaving a band radiusPadding wide around the selected dot.
                canvas.drawCircle(startLeftD, startTop, selectedRadius + radiusPadding, unselectedPaint);
                canvas.drawCircle(startLeftD, startTop, selectedRadius, selectedPaint);
            } else {
                // Unselected dots swap the colours: the inner circle takes the unselected colour,
                // and a ring of width radiusPadding in the selected colour goes round it, so a
                // transparent dot shows as a ring.
                canvas.drawCircle(startLeftD, startTop, radius, unselectedPaint);
                // The float division keeps half a pixel when radiusPadding is 1, where integer
                // division would give 0. The stroke is centred on this radius, so it covers radius
                // to radius + radiusPadding.
                canvas.drawCircle(startLeftD, startTop, radius + radiusPadding / 2f, ringPaint);
            }
            // The step matches the per-dot width in contentWidth. With radius 7, radiusPadding 1
            // and margin 6, the centres are 22 pixels apart.
            startLeftD += (radius + radiusPadding) * 2 + dotMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureDimension(widthMeasureSpec, contentWidth);
        // The wanted height counts only the unselected radius, not radiusPadding or
        // selectedRadius.
        int height = measureDimension(heightMeasureSpec, (radius * 2) + paddingBottom + paddingTop);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only requests a redraw when a listener is set, because the scroll state does not change
        // the dots.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
            postInvalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps looped or negative positions in [0, slideCount). With 4 pages, 5 becomes 1 and -2
        // becomes 2.
        int pos = (position % slideCount + slideCount) % slideCount;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(pos, positionOffset, positionOffsetPixels);
            postInvalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reduced to a page index before being stored, so onDraw can compare it directly with the
        // loop counter.
        selectedPosition = (position % slideCount + slideCount) % slideCount;//将位置换算到页数范围内
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(selectedPosition);
        }
        postInvalidate();
    }

    public void setDotMargin(int dotMargin) {
        this.dotMargin = dpToPx(getContext(), dotMargin);
        invalidate();
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = dpToPx(getContext(), paddingBottom);
        invalidate();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = dpToPx(getContext(), paddingTop);
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = dpToPx(getContext(), radius);
        invalidate();
    }

    /**
     * Stored as raw pixels. ringPaint's stroke width and contentWidth take this value only in
     * setViewPager.
     */
    public void setRadiusPadding(int radiusPadding) {
        this.radiusPadding = radiusPadding;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    /**
     * Stored without reduction to the page range.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        invalidate();
    }

    /**
     * Stored as raw pixels, unlike the dp-converted default.
     */
    public void setSelectedRadius(int selectedRadius) {
        this.selectedRadius = selectedRadius;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    /**
     * Colours, radiusPadding, radius and dotMargin are copied into the paints and contentWidth
     * here, so set them before this call.
     */
    public void setViewPager(ViewGroup viewPager) {
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setColor(unselectedColor);
        // Copied from selectedPaint, so the ring keeps its colour and anti-aliasing; only the
        // style changes to stroke.
        ringPaint = new Paint(selectedPaint);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(radiusPadding);
        if (viewPager instanceof ViewPager) {
            ((ViewPager) viewPager).setOnPageChangeListener(this);
            slideCount = ((ViewPager) viewPager).getAdapter().getCount();
        } else if (viewPager instanceof LoopViewPager) {
            ((LoopViewPager) viewPager).setOnPageChangeListener(this);
            slideCount = ((LoopViewPager) viewPager).getAdapter().getCount();
        }
        // Each dot takes a slot of 2 × (radius + radiusPadding). With 2 pages, radius 7,
        // radiusPadding 1 and margin 6: 16 × 2 + 6 = 38 pixels.
        contentWidth = ((radius + radiusPadding) * 2) * slideCount + dotMargin * (slideCount - 1);
        invalidate();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel for positive values. The default radius of 2.25 dp at
        // density 3 gives 6.75 + 0.5, which truncates to 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Callbacks get positions already reduced to the page range.
     */
    public interface PageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
