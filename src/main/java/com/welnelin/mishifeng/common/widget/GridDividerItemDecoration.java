/*
 * Adds spacing around the cells of a RecyclerView laid out by GridLayoutManager and paints that
 * spacing in one color. getItemOffsets splits the gap between columns so every cell gives up the
 * same total width. It also adds a top gap on the first row and a bottom gap under every item.
 * onDraw then fills a bottom strip and a right strip for each visible child. The span count is -1
 * when the layout manager is not a GridLayoutManager.
 */
package com.welnelin.mishifeng.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int   spacing;
    private Paint paint;

    public GridDividerItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft();
            int right = child.getRight();

            //开始画底边
            int top = child.getBottom() + lp.bottomMargin;
            // The bottom strip spans the child's width just below its bottom margin, matching the
            // bottom offset of spacing.
            int bottom = top + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

            //开始画右边
            top = child.getTop();
            // Lengthening the right strip by spacing fills the corner where it meets the bottom
            // strip.
            bottom = child.getBottom() + spacing;
            left = child.getRight() + lp.rightMargin;
            right = left + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //每个item 左 上 右 下偏移距离
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();
        int spanCount = getSpanCount2(parent);
        boolean isFirstRaw = isFirstRow(parent, position, spanCount);
        //每个item的右边距为spacing*(spanCount-1)/spanCount,那么每个item的左边距为spacing-spacing*(spanCount-1)/spanCount
        int mDividerRight = spacing * (spanCount - 1) / spanCount;
        int mDividerLeft = spacing - mDividerRight;
        // Treats position modulo spanCount as the column, which holds when every item occupies one
        // column.
        int offsetLeft = (position % spanCount) * mDividerLeft;
        // Only row 0 gets a top gap, sized like the right share (6 in the example above).
        int offsetTop = isFirstRaw ? (spanCount - 1) * spacing / spanCount : 0;
        int offsetRight = mDividerRight - offsetLeft;
        outRect.set(offsetLeft, offsetTop, offsetRight, spacing);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 绘制分隔线
        drawDividers(c, parent);
    }


    private boolean isFirstRow(RecyclerView parent, int itemPosition, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            //当前position所在的行数
            int rows = (int) ((itemPosition / spanCount) + 1);
            //对应的行数
            if (rows == 1) {
                return true;
            }
        }
        return false;
    }


    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        }
        return spanCount;
    }
}
