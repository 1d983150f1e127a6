/*
 * Gives every item of a linear RecyclerView list except the last a gap on its trailing side (below
 * for vertical lists, to the right for horizontal ones) and paints the divider drawable into that
 * gap. getItemOffsets reserves the space and onDraw paints into it, and both ask hasDividerAfter,
 * so the reserved gaps and the painted dividers always match. The drawable comes from the theme's
 * listDivider at construction and can be replaced later with setDivider. Its intrinsic height or
 * width sets the thickness.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between the items of a linear list, and none after the last item (unlike
 * androidx's DividerItemDecoration). The divider is the theme's list divider until
 * {@link #setDivider} gives another; its intrinsic height (vertical lists) or width (horizontal
 * lists) is the gap it takes.
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read in the constructor for the default divider; index 0 of the styled array
     * matches this single entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final int orientation;
    private Drawable divider;
    /**
     * Reused for each child's decorated bounds in onDraw, so drawing allocates no Rect per child.
     */
    private final Rect bounds = new Rect();

    /**
     * @param orientation {@link LinearLayoutManager#VERTICAL} (1) or
     *                    {@link LinearLayoutManager#HORIZONTAL} (0)
     */
    public ListDividerItemDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted. Any other value fails here
        // instead of falling into the horizontal branch of onDraw.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This can be null when the theme has no listDivider. onDraw and getItemOffsets then draw
        // nothing and add no offsets until setDivider is called.
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setDivider(Drawable divider) {
        if (divider == null) {
            throw new IllegalArgumentException("Divider cannot be null.");
        }
        this.divider = divider;
    }

    /** Whether the child at this adapter position gets a divider after it: all but the last. */
    private boolean hasDividerAfter(View child, RecyclerView parent) {
        // NO_POSITION comes back for a child no longer bound to the adapter, such as one being
        // removed, and such a child gets no divider. Example with 5 items: positions 0 to 3 get
        // one, position 4 does not.
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null
                && position < adapter.getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        int childCount = parent.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            // When the list clips to its padding, dividers are cut at the padding too. The
            // save/restore around the loops drops this clip afterwards.
            if (parent.getClipToPadding()) {
                c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            }
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!hasDividerAfter(child, parent)) {
                    continue;
                }
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The decorated bottom already includes the offset from getItemOffsets, so the
                // divider fills exactly that gap. Adding translationY keeps it under the child
                // while it animates. Example: bounds.bottom 300, translation 0 and intrinsic
                // height 2 give a divider from 298 to 300.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // A drawable with no intrinsic height reports -1, which is clamped to a
                // zero-height divider.
                int top = bottom - Math.max(divider.getIntrinsicHeight(), 0);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            if (parent.getClipToPadding()) {
                c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            }
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (!hasDividerAfter(child, parent)) {
                    continue;
                }
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Mirrors the vertical case on the x axis: the divider ends at the decorated right
                // edge and follows translationX.
                int right = bounds.right + Math.round(child.getTranslationX());
                int left = right - Math.max(divider.getIntrinsicWidth(), 0);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets for the last item, for unbound views, or when there is no divider, which
        // matches what onDraw skips.
        if (divider == null || !hasDividerAfter(view, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the trailing side gets space, so the gap lies after each item and the first
            // item stays flush with the list's start.
            outRect.set(0, 0, 0, Math.max(divider.getIntrinsicHeight(), 0));
        } else {
            outRect.set(0, 0, Math.max(divider.getIntrinsicWidth(), 0), 0);
        }
    }
}
