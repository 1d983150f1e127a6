/*
 * Draws and drives a vertical picker whose only position state is scrollOffset, in pixels, where
 * item i is centred when scrollOffset equals i times itemHeight. onDraw maps scrollOffset to rows
 * around the centre row, fading rows by their distance from it. While dragging, touch events
 * change scrollOffset directly; a fling and the snap to an item that follows it are run by the
 * OverScroller and copied into scrollOffset in computeScroll. mode records which animation is
 * running, so that computeScroll snaps once a fling ends and settles once a snap ends. settle is
 * the only place a gesture changes selectedItem and the listener is called; setItems and
 * setSeletion change the position without telling it.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the chosen item sits between two lines in the middle, with
 * {@link #setOffset offset} items visible above and below it, fading with distance. It is dragged
 * or flung, always comes to rest on an item, and a tap on a visible item scrolls to it. When it
 * comes to rest on another item the listener is told.
 */
public class WheelView extends View {

    /** Told when the wheel comes to rest on another item. */
    public interface OnWheelViewListener {
        /**
         * @param selectedIndex the item's row on the wheel, counting the {@code offset} blank rows
         *                      before the first item: item index + offset
         * @param item          the item's text
         */
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Duration in milliseconds of a snap to an item.
     */
    private static final int SNAP_MS = 200;
    private static final int MODE_IDLE = 0;
    private static final int MODE_FLING = 1;
    /**
     * MODE_IDLE means no animation, MODE_FLING a fling that needs a snap when it ends, and
     * MODE_SNAP a snap that needs a settle when it ends.
     */
    private static final int MODE_SNAP = 2;

    private final List<String> items = new ArrayList<>();
    /**
     * The default of 1 shows three rows: the chosen one and one on each side.
     */
    private int offset = 1;
    /**
     * A 0-based index into items; the listener gets it plus offset.
     */
    private int selectedItem;
    private OnWheelViewListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int normalColor;
    /**
     * Set to 2.4 times the text size, so at 51 px text a row is about 122 px tall.
     */
    private final float itemHeight;
    private final float horizontalPadding;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /** How far the list has been scrolled: selected item index times itemHeight when at rest. */
    private float scrollOffset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int mode = MODE_IDLE;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                context.getResources().getDisplayMetrics());
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.common_widget_text_dark);
        normalColor = ContextCompat.getColor(context, R.color.common_widget_text_grey);
        linePaint.setColor(ContextCompat.getColor(context, R.color.common_widget_accent));
        linePaint.setStrokeWidth(Math.max(1f, density));
        itemHeight = textSize * 2.4f;
        // 24 dp of space kept on each side of the widest text.
        horizontalPadding = 24 * density;

        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The current choice is kept if it still exists and clamped otherwise; an empty list gives
        // 0, since max(0, -1) is 0. The listener is not told.
        selectedItem = Math.max(0, Math.min(selectedItem, items.size() - 1));
        scrollOffset = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Number of items shown above and below the chosen one. */
    public void setOffset(int offset) {
        // Negative values count as 0, which leaves only the centre row.
        this.offset = Math.max(offset, 0);
        requestLayout();
        invalidate();
    }

    /** Puts the wheel on the item at {@code position} (0-based) without telling the listener. */
    public void setSeletion(int position) {
        // Stopping the scroller and going idle keeps computeScroll from moving or settling the
        // wheel away from the new item.
        scroller.forceFinished(true);
        mode = MODE_IDLE;
        selectedItem = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        scrollOffset = selectedItem * itemHeight;
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        // The widest item plus the side space on both sides.
        int wantedWidth = (int) Math.ceil(widest + horizontalPadding * 2) + getPaddingLeft() + getPaddingRight();
        // Tall enough for 2·offset+1 rows: offset 1 with itemHeight 120 gives 360 plus padding.
        int wantedHeight = (int) Math.ceil(itemHeight * (offset * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /** Top of the row holding the chosen item. */
    private float centreRowTop() {
        // The centre row is centred in the content area, whatever height the view receives.
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (contentHeight - itemHeight) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowTop = centreRowTop();
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so that the text's box, from font top to bottom, is centred in its
        // row; fm.top is negative, which is why it is subtracted.
        float baselineShift = (itemHeight - fm.bottom - fm.top) / 2f;
        // The fractional index at the centre: scrollOffset 300 with itemHeight 120 gives 2.5.
        float position = scrollOffset / itemHeight;
        int first = Math.max(0, (int) Math.floor(position) - offset - 1);
        // Draws one extra row on each side so that partly visible rows still appear while
        // scrolling.
        int last = Math.min(items.size() - 1, (int) Math.ceil(position) + offset + 1);
        for (int i = first; i <= last; i++) {
            float distance = Math.abs(i - position);
            // Rows more than offset+0.5 away from the centre lie outside the wheel and are
            // skipped.
            if (distance > offset + 0.5f) {
                continue;
            }
            float top = rowTop + (i * itemHeight - scrollOffset);
            // Only the row within half a row of the centre takes the selected colour.
            textPaint.setColor(distance < 0.5f ? selectedColor : normalColor);
            // Items fade to 30% at the edge of the wheel.
            float alpha = offset == 0 ? 1f : 1f - 0.7f * Math.min(distance / (offset + 0.5f), 1f);
            textPaint.setAlpha((int) (255 * alpha));
            canvas.drawText(items.get(i), centreX, top + baselineShift, textPaint);
        }
        // The two lines mark the top and bottom of the centre row, inset by half the side space.
        float lineInset = horizontalPadding / 2f;
        canvas.drawLine(getPaddingLeft() + lineInset, rowTop, getWidth() - getPaddingRight() - lineInset, rowTop, linePaint);
        canvas.drawLine(getPaddingLeft() + lineInset, rowTop + itemHeight,
                getWidth() - getPaddingRight() - lineInset, rowTop + itemHeight, linePaint);
    }

    private float maxScroll() {
        // The offset that centres the last item; 0 for an empty or one-item list.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled()) {
            // Returning false on DOWN means the wheel receives no more of the gesture.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops a fling or snap where it is, without settling; the release then
                // picks the item.
                scroller.forceFinished(true);
                mode = MODE_IDLE;
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Taken from the first press, so a scrolling parent never steals the wheel's
                    // vertical gestures.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Resetting lastY keeps the slop distance from becoming a jump.
                    lastY = event.getY();
                }
                if (dragging) {
                    // Moving the finger up increases scrollOffset, bringing later items to the
                    // centre; it is clamped to 0..maxScroll with no overscroll.
                    scrollOffset = Math.max(0, Math.min(scrollOffset + lastY - event.getY(), maxScroll()));
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Pixels per second, capped at the system's maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vy = velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFlingVelocity) {
                        mode = MODE_FLING;
                        // The velocity is negated because a finger moving up must move the offset
                        // forward; the fling is bounded to 0..maxScroll, and computeScroll snaps
                        // after it ends.
                        scroller.fling(0, Math.round(scrollOffset), 0, Math.round(-vy),
                                0, 0, 0, Math.round(maxScroll()));
                        postInvalidateOnAnimation();
                    } else {
                        snap();
                    }
                } else {
                    // A tap on a row above or below moves the wheel by that many items.
                    int rows = (int) Math.floor((event.getY() - centreRowTop()) / itemHeight);
                    int target = Math.max(0, Math.min(Math.round(scrollOffset / itemHeight) + rows, items.size() - 1));
                    snapTo(target * itemHeight);
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends on an item.
                snap();
                releaseTracker();
                return true;
            default:
                // Other actions are taken so that the gesture stays with the wheel.
                return true;
        }
    }

    private void releaseTracker() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /** Scrolls to the nearest item. */
    private void snap() {
        // scrollOffset 190 with itemHeight 120 rounds to index 2 and snaps to 240.
        snapTo(Math.round(scrollOffset / itemHeight) * itemHeight);
    }

    private void snapTo(float target) {
        int from = Math.round(scrollOffset);
        int to = Math.round(target);
        // The scroller works in whole pixels; when there is nothing to animate, the wheel is
        // placed exactly and settles at once.
        if (from == to) {
            scrollOffset = target;
            mode = MODE_IDLE;
            settle();
            invalidate();
            return;
        }
        mode = MODE_SNAP;
        scroller.startScroll(0, from, 0, to - from, SNAP_MS);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's y stands in for scrollOffset during flings and snaps.
            scrollOffset = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (mode == MODE_FLING) {
            // A fling ends anywhere, so it is followed by a snap, which may settle at once.
            snap();
        } else if (mode == MODE_SNAP) {
            mode = MODE_IDLE;
            settle();
        }
    }

    /** The wheel is at rest: takes the item in the middle and tells the listener if it changed. */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Clamped and aligned exactly, so that the rest position is always an exact multiple of
        // itemHeight.
        int index = Math.max(0, Math.min(Math.round(scrollOffset / itemHeight), items.size() - 1));
        scrollOffset = index * itemHeight;
        // Coming to rest on the same item, for example after a tap on the centre row, does not
        // call the listener.
        if (index != selectedItem) {
            selectedItem = index;
            if (listener != null) {
                listener.onSelected(index + offset, items.get(index));
            }
        }
    }
}
