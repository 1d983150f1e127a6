/*
 * Draws a centred horizontal row of filled dots, one per page of a ViewPager or LoopViewPager,
 * with the current page in the selected colour. setViewPager must run before anything is drawn. It
 * builds both paints, registers this view as the pager's page-change listener, reads the page
 * count from the adapter and computes the content width that onMeasure and onDraw use to size and
 * centre the row. Pager events are reduced to an index in [0, slideCount) and passed to the
 * PageChangeListener, if one is set, before the view redraws.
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

public class CircleIndicator extends View implements ViewPager.OnPageChangeListener, LoopViewPager.OnPageChangeListener {

    private int width;//控件自身宽度
    private int contentWidth;//圆点内容总宽
    private Paint selectedPaint;
    private Paint unselectedPaint;
    /**
     * Sizes are held in pixels: the initial values and every size setter pass dp through dpToPx.
     */
    private int radius = dpToPx(getContext(), 3);//圆点半径
    private int dotMargin = dpToPx(getContext(), 3);//圆点间距
    private int paddingTop = dpToPx(getContext(), 15);//顶部内边距
    private int paddingBottom = dpToPx(getContext(), 15);//底部内边距
    private int selectedColor = Color.argb(255, 255, 255, 255);//选中颜色-白色
    private int unselectedColor = Color.argb(0, 255, 255, 255);//未选中颜色-透明
    private int slideCount;//页面总数
    private int selectedPos;//当前选中位置
    private PageChangeListener pageChangeListener;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the size for one axis. AT_MOST takes the smaller of the wanted size and the limit,
     * EXACTLY takes the parent's size, and UNSPECIFIED takes the wanted size.
     */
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

    /**
     * Overrides View's padding getter to return this indicator's own dot padding, not the padding
     * set on the view, so onMeasure and onDraw use the same value.
     */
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

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row. With width 100, contentWidth 66 and radius 6, startLeft is 17 and the
        // first dot's centre is at x 23.
        int startLeft = (width - contentWidth) / 2;
        int startTop = radius + paddingTop;//纵坐标上左点 即圆形中点处
        int startLeftD = startLeft + radius;//横坐标上左点 即圆形中点处
        // Before setViewPager, slideCount is 0, so the loop draws nothing and the null paints are
        // never used.
        boolean selected = false;
        for (int i = 0; i < slideCount; i++) {
            selected = selectedPos == i ? true : false;
            canvas.drawCircle(startLeftD, startTop, radius, selected ? selectedPaint : unselectedPaint);
            // Advances one diameter plus the margin, the same per-dot width used in contentWidth.
            // With radius 6 and margin 6, the centres run 23, 41, 59, 77.
            startLeftD += radius * 2 + dotMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureDimension(widthMeasureSpec, contentWidth);
        // The wanted height is one dot diameter plus the top and bottom padding.
        int height = measureDimension(heightMeasureSpec, (radius * 2) + paddingBottom + paddingTop);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The redraw is requested only when a listener is set, because this event does not change
        // what the indicator draws.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
            postInvalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Double modulo keeps even negative or looped positions in range. With 3 pages, -1 gives
        // (-1 + 3) % 3 = 2, and 7 gives (1 + 3) % 3 = 1.
        int pos = (position % slideCount + slideCount) % slideCount;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(pos, positionOffset, positionOffsetPixels);
            postInvalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedPos = (position % slideCount + slideCount) % slideCount;//将位置换算到页数范围内
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(selectedPos);
        }
        // Redraws whether or not a listener is set, since selectedPos has changed.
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

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    /**
     * Stored as given, without the modulo used in onPageSelected. A value outside [0, slideCount)
     * leaves no dot highlighted.
     */
    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    /**
     * Colours, radius and dotMargin are read into the paints and contentWidth here, so set them
     * before calling this. A group that is neither pager type keeps the previous slideCount.
     */
    public void setViewPager(ViewGroup viewPager) {
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        // Copying selectedPaint carries over anti-aliasing and fill style, so only the colour
        // differs.
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setColor(unselectedColor);
        if (viewPager instanceof ViewPager) {
            ((ViewPager) viewPager).setOnPageChangeListener(this);
            slideCount = ((ViewPager) viewPager).getAdapter().getCount();
        } else if (viewPager instanceof LoopViewPager) {
            ((LoopViewPager) viewPager).setOnPageChangeListener(this);
            slideCount = ((LoopViewPager) viewPager).getAdapter().getCount();
        }
        // The dots and the gaps between them. With 4 pages, radius 6 and margin 6: 12 × 4 + 6 × 3
        // = 66 pixels.
        contentWidth = (radius * 2) * slideCount + dotMargin * (slideCount - 1);
        invalidate();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. At density
        // 2, 3 dp gives 6.5, which becomes 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Receives positions already reduced to [0, slideCount).
     */
    public interface PageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
