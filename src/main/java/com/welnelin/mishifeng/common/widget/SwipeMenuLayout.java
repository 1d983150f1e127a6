/*
 * Shows a row whose content scrolls sideways to reveal action buttons placed past its right edge;
 * the row's scrollX runs from 0 (closed) to menuWidth (open). onMeasure sizes the row to the
 * content alone and sums the buttons into menuWidth, and onLayout places all children left to
 * right. Touches pass through dispatchTouchEvent, which closes any other open row, then
 * onInterceptTouchEvent, which decides whether to take the gesture from the children, then
 * onTouchEvent, which drags and then settles. smoothOpen and smoothClose start the OverScroller,
 * and computeScroll moves the row one frame at a time. The static openedMenu is shared by all rows
 * and holds at most one open row.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

/**
 * A list row whose first child is the content and whose other children are action buttons laid
 * out to its right, off screen. Swiping the row to the left reveals the buttons; a release past
 * half of them (or a fling) opens the menu, otherwise it closes again. A tap on the content of an
 * open row closes it, and opening one row closes the row open before.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Duration in milliseconds of every open or close animation.
     */
    private static final int ANIMATION_MS = 250;

    /** The row whose menu is open, so that touching another row can close it. */
    private static WeakReference<SwipeMenuLayout> openedMenu;

    private final int touchSlop;
    /**
     * Four times the system minimum, so only a quick flick decides by direction; slower releases
     * fall back to the half-width rule in onTouchEvent.
     */
    private final int minFlingVelocity;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;

    private boolean swipeEnable = true;
    /**
     * Summed width plus horizontal margins of the visible children after the first, recomputed on
     * each measure; it is also the largest allowed scrollX.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set once a horizontal drag has passed the slop, and cleared when the gesture ends.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        scroller = new OverScroller(context);
    }

    /** Whether the row can be swiped; turning it off closes an open menu at once. */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Disabling snaps the row shut without animation and drops it from openedMenu, so a later
        // touch elsewhere does not try to close it.
        if (!swipeEnable) {
            scroller.abortAnimation();
            scrollTo(0, 0);
            clearOpened();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int maxHeight = 0;
        // Reset because the loop below adds to it.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is picked by index, not visibility: if child 0 is GONE, nothing is
            // counted as content and the next child still counts toward the menu.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child is measured against the row's own spec with no width used, so a
            // MATCH_PARENT content child takes the full row width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // For example, content 360 wide and two 80-wide buttons without margins give
            // contentWidth 360 and menuWidth 160.
            if (i == 0) {
                contentWidth = w;
            } else {
                menuWidth += w;
            }
            // A button as tall as the row must not make the row taller: it is measured again below.
            if (i == 0 || lp.height != LayoutParams.MATCH_PARENT) {
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        // The width comes from the content only, so the buttons lie past the right edge until the
        // row scrolls.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Buttons that ask for the parent's height get the row's height.
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // This second pass covers buttons only. It keeps each button's measured width and fixes
        // its height to the row's inner height less its vertical margins, never below zero.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && lp.height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(innerHeight - lp.topMargin - lp.bottomMargin, 0),
                                MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x moves on by each child's width and margins, so the first button starts just after the
        // content's right margin.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth() + lp.rightMargin;
        }
        // If the menu has shrunk, for instance because a button went GONE, the row is pulled back
        // so that no empty space shows past the last button.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This runs on every press before any child sees it, so pressing one row starts
            // closing the row that was open before.
            SwipeMenuLayout opened = openedMenu != null ? openedMenu.get() : null;
            if (opened != null && opened != this) {
                opened.smoothClose();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is off, the children get every event.
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press point is recorded here as well, because onTouchEvent never sees the
                // DOWN when a child takes the touch.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Stops a running open or close so that a new drag starts from where the row is
                // now.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A touch on the content of an open row is taken here, to close the row.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag starts, the row takes the gesture and the child under the
                // finger gets a cancel.
                if (startsHorizontalDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A drag starts only when the horizontal distance passes the slop and beats the vertical one:
     * dx 20 and dy 10 start a drag, while dx 10 and dy 20 leave the gesture to a vertically
     * scrolling parent.
     */
    private boolean startsHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Resetting lastX here keeps the distance covered inside the slop from turning into a
            // sudden jump.
            lastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps a scrolling parent from taking over the gesture while the row is being
                // dragged.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        // Created lazily and recycled when the gesture ends.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Claiming the press here makes the row receive the rest of a gesture that no
                // child took.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startsHorizontalDrag(ev)) {
                    break;
                }
                // A finger moving left increases scrollX: with lastX 300, x 280 and scrollX 50 the
                // target is 70, which is then clamped to 0..menuWidth.
                int target = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(target, menuWidth)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity is in pixels per second; a negative vx means a leftward flick,
                    // which opens the menu.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    if (vx < -minFlingVelocity) {
                        smoothOpen();
                    } else if (vx > minFlingVelocity) {
                        smoothClose();
                    } else if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                } else if (getScrollX() > 0) {
                    smoothClose();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                if (getParent() != null) {
                    // Gives the parent back its right to intercept after the gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void smoothOpen() {
        // The row is recorded as open as soon as the animation starts, so a press on another row
        // can close it even before the animation ends.
        openedMenu = new WeakReference<>(this);
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, ANIMATION_MS);
        postInvalidateOnAnimation();
    }

    private void smoothClose() {
        clearOpened();
        // Scrolls by minus scrollX, which brings it back to 0.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, ANIMATION_MS);
        postInvalidateOnAnimation();
    }

    private void clearOpened() {
        // Only clears the record when it points at this row, so closing one row never forgets
        // another that is open.
        if (openedMenu != null && openedMenu.get() == this) {
            openedMenu = null;
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step applies the scroller's position and asks for another
        // frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row must come back closed.
        scroller.abortAnimation();
        scrollTo(0, 0);
        clearOpened();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams, so no other kind
        // is accepted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get full width and their own height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the child's layout size and margins from its XML attributes.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are copied only from MarginLayoutParams; any other params keep only their width
        // and height.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
