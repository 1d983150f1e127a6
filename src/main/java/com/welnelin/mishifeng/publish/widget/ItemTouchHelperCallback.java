/*
 * Handles drag-to-reorder for a RecyclerView through ItemTouchHelper, with swiping disabled. The
 * allowed drag directions depend on the layout manager. Each move and over-draw is handed to an
 * optional listener, which performs the reorder and reports whether it happened.
 */
package com.welnelin.mishifeng.publish.widget;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private OnItemMovedListener listener;

    public void setListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int dragFlags = getDragFlags(recyclerView);
        // Swipe flags are 0, so the helper never triggers onSwiped below.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (listener != null) {
            listener.onItemDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Without a listener this returns false, and the helper treats the move as not done. A
        // position can be RecyclerView.NO_POSITION (-1) if a holder is not bound to the adapter at
        // that moment.
        return listener != null && listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    private int getDragFlags(RecyclerView recyclerView) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it.
        // Grids and plain linear lists allow all four directions. Staggered grids and any other or
        // missing layout manager keep up and down only.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // keeps the default up/down flags
        } else if (layoutManager instanceof LinearLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return dragFlags;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int i) {

    }

    public interface OnItemMovedListener {
        boolean onItemMoved(int oldPosition, int newPosition);

        void onItemDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);
    }
}
