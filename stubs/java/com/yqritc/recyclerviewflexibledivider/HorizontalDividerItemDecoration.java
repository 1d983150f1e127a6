/*
 * Stand-in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider), which no
 * registry serves: only the members the app calls. Draws a line of one colour under every item of
 * a vertical list but the last, inset by the margins.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int leftMargin;
    private final int rightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        leftMargin = builder.leftMargin;
        rightMargin = builder.rightMargin;
    }

    private static boolean isLast(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : size);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
            canvas.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        /**
         * Fixed defaults in this stub (a light grey line two pixels high); the library, given no
         * colour or drawable, draws the theme's list divider, read through the builder's context,
         * which this stub ignores.
         */
        private int color = 0xFFDDDDDD;
        private int size = 2;
        private int leftMargin;
        private int rightMargin;

        public Builder(Context context) {
        }

        /**
         * The colour of the line.
         */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * The insets of the line from the left and right edges, in pixels.
         */
        public Builder margin(int leftMargin, int rightMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            return this;
        }

        /**
         * The height of the line, in pixels.
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
