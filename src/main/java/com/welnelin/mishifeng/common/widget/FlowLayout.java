/*
 * onMeasure and onLayout walk the visible children with the same wrap rule. A child starts a new
 * row when it is the first child, or when its margin-inclusive width plus childSpacing would pass
 * the content width of a row that already holds a child. onMeasure adds up row heights and spacing
 * to size the view, and it stops at the row limit. onLayout places children on the same rows and
 * gives every later child an empty box. GONE children are skipped by both, and the two passes must
 * stay in step.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit,
 * with a gap between children of a row and between rows. With a row limit, children past the last
 * allowed row are not shown.
 */
public class FlowLayout extends ViewGroup {

    private int childSpacing = 0;
    private float rowSpacing = 0f;
    /**
     * Integer.MAX_VALUE means no row limit.
     */
    private int maxRows = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Horizontal gap between two children of a row, in pixels. */
    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        requestLayout();
    }

    /** Vertical gap between two rows, in pixels. */
    public void setRowSpacing(float rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    /** Largest number of rows shown; children that would start a further row are hidden. */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under UNSPECIFIED the row width is unbounded, so every child fits on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int rows = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        float totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole parent spec minus padding and its own
            // margins, so a child wider than a row still gets its full width, sits alone on its
            // row and overflows it.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (rows == 0 || (lineWidth > 0 && lineWidth + childSpacing + childWidth > maxLineWidth)) {
                // Reached when a further row is needed. The rest of the children are not measured.
                // With maxRows 0 the very first child breaks here, so nothing is shown and the
                // height is only padding.
                if (rows >= maxRows) {
                    break;
                }
                if (rows > 0) {
                    // totalHeight is a float because rowSpacing is one. Example: rows 40 and 30
                    // high with spacing 8.5 give 40 + 8.5 + 30 = 78.5, which is rounded up to 79.
                    totalHeight += lineHeight + rowSpacing;
                }
                rows++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childSpacing + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            widest = Math.max(widest, lineWidth);
        }
        // Adds the last row. With no visible child, lineHeight is 0, so only padding and the
        // minimum height count.
        totalHeight += lineHeight;

        // EXACTLY takes the given width. AT_MOST takes the widest row plus padding, capped at the
        // given width, and UNSPECIFIED takes the widest row plus padding.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int wantedHeight = (int) Math.ceil(totalHeight) + getPaddingTop() + getPaddingBottom();
        wantedHeight = Math.max(wantedHeight, getSuggestedMinimumHeight());
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(wantedHeight, heightSize) : wantedHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in the view's own coordinates, hence r - l.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        float y = getPaddingTop();
        int rows = 0;
        int lineHeight = 0;
        boolean hideRest = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (!hideRest && (rows == 0
                    || (x > getPaddingLeft() && x + childSpacing + childWidth > maxRight))) {
                if (rows >= maxRows) {
                    // Once set, hideRest stays set, so every later child is hidden even if it
                    // would fit. This mirrors the break in onMeasure.
                    hideRest = true;
                } else {
                    if (rows > 0) {
                        y += lineHeight + rowSpacing;
                    }
                    rows++;
                    x = getPaddingLeft();
                    lineHeight = 0;
                }
            } else if (!hideRest) {
                x += childSpacing;
            }
            if (hideRest) {
                // Past the row limit: laid out empty so it draws nothing.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = x + lp.leftMargin;
            // y keeps the fractional spacing, and only each top is truncated. Example: spacing 8.5
            // with rows 40 high puts the second row's top at 48 and the third at 97, so there is
            // no rounding drift.
            int top = (int) y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only MarginLayoutParams pass, so the casts in onMeasure and onLayout never fail.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads layout_width, layout_height and the layout_margin attributes from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        // Only width and height carry over; the margins start at 0.
        return new MarginLayoutParams(p);
    }
}
