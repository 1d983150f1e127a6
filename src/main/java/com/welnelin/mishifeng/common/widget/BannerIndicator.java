/*
 * Draws a row of dot indicators, one per page, and highlights the selected page for a ViewPager or
 * LoopViewPager that it registers itself on. setupViewPager must be called before any dots appear,
 * because it creates the two paints, stores the page count and computes contentWidth, which
 * onMeasure uses as the preferred width. Page events from the pager are wrapped into
 * 0..pageCount-1, stored as selectedPosition, passed to an optional PageChangeListener and
 * followed by a redraw. Most size setters take dp and convert it to pixels with dpToPx.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.loopvp.LoopViewPager;

public class BannerIndicator extends View implements ViewPager.OnPageChangeListener, LoopViewPager.OnPageChangeListener {
    /**
     * These defaults are converted from dp to pixels when the view is constructed, using the
     * context's display density.
     */
    private int radius = dpToPx(getContext(), 3);
    private int selectedRadius = dpToPx(getContext(), 3);
    private int radiusPadding = 1;
    /**
     * This stays 0 until setupViewPager runs, so onDraw draws nothing and needs no paints before
     * then.
     */
    private int pageCount;
    private int dotMargin = dpToPx(getContext(), 3);
    private int paddingTop = dpToPx(getContext(), 15);
    private int paddingLeft = dpToPx(getContext(), 15);
    private int paddingRight = dpToPx(getContext(), 15);
    private int paddingBottom = dpToPx(getContext(), 15);

    private int selectedColor = Color.argb(255, 253, 204, 2);
    private int unselectedColor = Color.argb(255, 248, 248, 248);
    private int selectedPosition;
    /**
     * This is the padding plus all dots and the gaps between them, in pixels, and only
     * setupViewPager recomputes it.
     */
    private int contentWidth;
    private int viewWidth;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    private PageChangeListener pageChangeListener;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This picks the size for one dimension. EXACTLY uses the spec size, AT_MOST caps the content
     * size at the spec size, and UNSPECIFIED keeps the content size. For example, content 126
     * under AT_MOST 100 gives 100.
     */
    private int measureSize(int measureSpec, int contentSize) {
        int resultSize = contentSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            resultSize = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            resultSize = Math.min(contentSize, specSize);
        }
        return resultSize;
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

        int currentX, currentY;
        // Dots are laid out left to right, starting one radius inside the left padding and
        // centered vertically on paddingTop + radius.
        currentX = paddingLeft + radius;
        currentY = paddingTop + radius;
        int baseMarginLeft = (viewWidth - contentWidth) / 2;

        for (int i = 0; i < pageCount; i++) {
            boolean isSelected = selectedPosition == i;
            if (isSelected) {
                canvas.drawCircle(currentX, currentY, selectedRadius, selectedPaint);
            } else {
                canvas.drawCircle(currentX, currentY, radius, unselectedPaint);
            }
            // Each step moves one dot diameter plus the margin, so with radius 6 and margin 18 the
            // dot centers sit 30 pixels apart.
            currentX = currentX + radius * 2 + dotMargin;
            currentX += (i == pageCount-1) ? -paddingRight + radius : 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = measureSize(widthMeasureSpec, contentWidth);
        // The height fits one dot of the unselected radius plus the top and bottom padding.
        int viewHeight = measureSize(heightMeasureSpec, paddingTop + paddingBottom + radius * 2);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // This only forwards the state and redraws when a listener is set.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
            postInvalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This wraps any pager position into range, including negatives and the large virtual
        // positions of a looping adapter. With 4 pages, 1003 gives 3 and -1 also gives 3.
        int index = (position % pageCount + pageCount) % pageCount;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(index, positionOffset, positionOffsetPixels);
            postInvalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        int index = (position % pageCount + pageCount) % pageCount;
        // Unlike the scroll callbacks, the selection is stored and redrawn whether or not a
        // listener is set.
        selectedPosition = index;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }
        postInvalidate();
    }

    public void setDotMargin(int dotMargin) {
        // This takes dp. Like the other dp setters it changes drawing at once, but contentWidth
        // keeps its old value until setupViewPager runs again.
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

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = dpToPx(getContext(), paddingLeft);
        invalidate();
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = dpToPx(getContext(), paddingRight);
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

    public void setRadiusPadding(int radiusPadding) {
        this.radiusPadding = radiusPadding;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setSelectedPosition(int selectedPosition) {
        // The value is stored as given, without wrapping, and it must be below pageCount to
        // highlight a dot.
        this.selectedPosition = selectedPosition;
        invalidate();
    }

    public void setSelectedRadius(int selectedRadius) {
        // Unlike setRadius, this stores the value without dp conversion, so it is taken as pixels.
        this.selectedRadius = selectedRadius;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public static int dpToPx(Context context, float dp) {
        // This rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at
        // density 1.5 gives 4.5 + 0.5, which is 5 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public void setupViewPager(final ViewGroup viewPager, int pageCount) {
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        // The unselected paint copies the antialias and fill settings and changes only the color.
        // Both colors are read here, so color setters called later do not reach paints that
        // already exist.
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setColor(unselectedColor);


        // If the view is neither pager type, no listener is registered and pageCount keeps its old
        // value.
        if (viewPager instanceof ViewPager) {
            ViewPager tempViewPager = (ViewPager) viewPager;
            tempViewPager.setOnPageChangeListener(this);
            this.pageCount = pageCount;
        } else if (viewPager instanceof LoopViewPager){
            LoopViewPager loopViewPager = (LoopViewPager) viewPager;
            loopViewPager.setOnPageChangeListener(this);
            this.pageCount = pageCount;
        }

        // Take density 2, where the margin is 18, the radius 6 and the left and right padding 12
        // each. With 4 pages this gives 18*3 + 6*2*4 + 24 = 126 pixels.
        contentWidth = (dotMargin)*(this.pageCount-1) + radius * 2 * this.pageCount + paddingRight + paddingLeft;
        invalidate();
    }

    /**
     * Implementations receive the pager callbacks with positions already wrapped into the page
     * range.
     */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageScrollStateChanged(int state);
        void onPageSelected(int position);
    }
}
