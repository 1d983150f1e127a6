/*
 * Draws a row of page dots, one per banner, and fills the dot whose index equals selectedPosition
 * using the selected paint and radius. setViewPager must run first. It builds both Paints,
 * registers the view as the pager's page change listener and computes contentWidth, which
 * onMeasure uses as the preferred width. Page callbacks fold the pager's raw position into
 * 0..pageCount-1 with a modulo, store it on selection and forward the folded values to an optional
 * PageChangeListener. Most size setters convert from dp to pixels, and every setter invalidates so
 * the next draw uses the new value.
 */
package com.welnelin.mishifeng.main.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welnelin.android.loopvp.LoopViewPager;

public class BannerIndicator extends View implements ViewPager.OnPageChangeListener, com.welnelin.android.loopvp.LoopViewPager.OnPageChangeListener {

    private Paint selectedPaint;
    private Paint unselectedPaint;

    /**
     * Sizes below are pixels, converted from dp once at construction. getContext() is already
     * usable in these field initializers because they run after the super constructor.
     */
    private int radius = dpToPx(getContext(), 3);
    private int selectedRadius = dpToPx(getContext(), 3);
    private int radiusPadding = 1;
    private int dotMargin = dpToPx(getContext(), 3);
    /**
     * Preferred width in px, set only by setViewPager. It is zero before that call, so a width
     * measured earlier with UNSPECIFIED or AT_MOST comes out as zero.
     */
    private int contentWidth;
    private int measuredWidth;
    private int paddingTop = dpToPx(getContext(), 15);
    private int paddingLeft = dpToPx(getContext(), 15);
    private int paddingRight = dpToPx(getContext(), 15);
    private int paddingBottom = dpToPx(getContext(), 15);

    private int selectedColor = Color.argb(255, 253, 204, 2);
    private int unselectedColor = Color.argb(255, 248, 248, 248);

    /**
     * Already folded into 0..pageCount-1 by onPageSelected; onDraw compares it with each dot
     * index.
     */
    private int selectedPosition;
    private com.welnelin.mishifeng.main.home.widget.BannerIndicator.PageChangeListener pageChangeListener;

    /**
     * Zero until setViewPager runs. The page callbacks divide by it in their modulo, so it must be
     * nonzero before pager events arrive.
     */
    private int pageCount;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDotMargin() {
        return dotMargin;
    }

    public void setDotMargin(int dotMargin) {
        this.dotMargin = dpToPx(getContext(), dotMargin);
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = dpToPx(getContext(), radius);
        invalidate();
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    /**
     * Stored as given, without the dp conversion that setRadius applies, so the value is taken as
     * pixels.
     */
    public void setSelectedRadius(int selectedRadius) {
        this.selectedRadius = selectedRadius;
        invalidate();
    }

    public int getRadiusPadding() {
        return radiusPadding;
    }

    public void setRadiusPadding(int radiusPadding) {
        this.radiusPadding = radiusPadding;
        invalidate();
    }

    /**
     * Returns this class's own dp-converted field rather than View's padding; drawing and
     * measuring read these fields, not the View padding.
     */
    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = dpToPx(getContext(), paddingTop);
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

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = dpToPx(getContext(), paddingBottom);
        invalidate();
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public BannerIndicator.PageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centering offset; computed but not applied to the dots
        float offset = (measuredWidth - contentWidth) / 2;

        // The first dot centre sits paddingLeft + radius from the edges. With radius 3 dp and
        // padding 15 dp at density 2, that is 30 + 6 = 36 px.
        float cX = paddingLeft + radius;
        float cY = paddingTop + radius;

        // Each step moves the centre right by one diameter plus dotMargin, whichever radius the
        // dot is drawn with. Radius 6 px and margin 18 px put centres 24 px apart.
        for (int i = 0; i < pageCount; i++) {

            boolean isSelected = selectedPosition == i;

            // draw the circle
            if (isSelected) {
                canvas.drawCircle(cX, cY, selectedRadius, selectedPaint);
            } else {
                canvas.drawCircle(cX, cY, radius, unselectedPaint);
            }

            // set the next cx
            cX += radius * 2 + dotMargin;
            if (i == pageCount - 1) {
                cX = -paddingRight + radius;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Recalculates the content width
        measuredWidth = measureDimension(widthMeasureSpec, contentWidth);

        // Preferred height is one unselected diameter plus top and bottom padding; the height spec
        // can still override it.
        int myHeight = radius * 2 + paddingBottom + paddingTop;
        myHeight = measureDimension(heightMeasureSpec, myHeight);

        // MUST CALL THIS
        setMeasuredDimension(measuredWidth, myHeight);

    }

    /**
     * Resolves a preferred size against a MeasureSpec. UNSPECIFIED takes the preferred size.
     * AT_MOST caps it at the spec size, so preferred 120 with limit 100 gives 100. EXACTLY takes
     * the spec size.
     */
    private int measureDimension(int measureSpec, int defaultSize) {

        int newSize = 0;

        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        if (specMode == MeasureSpec.UNSPECIFIED) {
            newSize = defaultSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            newSize = Math.min(defaultSize, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            newSize = specSize;
        }

        return newSize;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The double modulo keeps the result in 0..pageCount-1 even for negative positions: -1
        // with 3 pages gives (-1 + 3) % 3 = 2. Scrolling never changes selectedPosition; it only
        // redraws when a listener is set.
        int realPosition = (position % pageCount + pageCount) % pageCount;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled2(realPosition, positionOffset, positionOffsetPixels);
            postInvalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The only pager path that moves the highlighted dot. With 3 pages, raw position 999
        // becomes 0.
        int realPosition = (position % pageCount + pageCount) % pageCount;
        selectedPosition = realPosition;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected2(realPosition);
        }
        postInvalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int realPosition = (state % pageCount + pageCount) % pageCount;
        if (pageChangeListener != null) {
            // Forwards the raw scroll state unchanged.
            pageChangeListener.onPageScrollStateChanged2(state);
            postInvalidate();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 2.75 is 8.25 +
     * 0.5, which truncates to 8.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only a ViewPager or LoopViewPager updates pageCount and gets this view as listener. Any
     * other ViewGroup keeps the old count but still gets fresh paints and a recomputed width.
     */
    public void setViewPager(ViewGroup viewPager, int pageCount) {

        // Paints take the colours current at this call, and onDraw reads only the paints, so
        // colours must be set before this call to show.
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);

        // Copies antialiasing and fill style from the selected paint, then swaps in the unselected
        // colour.
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setColor(unselectedColor);

        if (viewPager instanceof ViewPager) {
            ((ViewPager)viewPager).setOnPageChangeListener(this);
            this.pageCount = pageCount;
        }else if (viewPager instanceof LoopViewPager) {
            ((LoopViewPager)viewPager).setOnPageChangeListener(this);
            this.pageCount = pageCount;
        }

        // Width is all diameters plus the gaps between dots plus side padding. For 5 pages, radius
        // 6, margin 18 and padding 30 per side: 60 + 72 + 60 = 192 px. Later radius or margin
        // changes do not recompute it.
        contentWidth = radius * 2 * this.pageCount + dotMargin * (this.pageCount - 1) + paddingRight + paddingLeft;
        invalidate();
    }

    public void setOnPageChangeListener(BannerIndicator.PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Sets the highlighted dot directly, without folding, so callers pass an index within
     * 0..pageCount-1.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        invalidate();
    }

    /**
     * The methods carry a 2 suffix so they do not clash with the same-signature pager listener
     * methods the indicator itself implements.
     */
    public interface PageChangeListener {

        void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected2(int position);

        void onPageScrollStateChanged2(int state);
    }
}
