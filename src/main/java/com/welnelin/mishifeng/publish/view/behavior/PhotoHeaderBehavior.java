/*
 * Slides a RelativeLayout header up and down in step with vertical nested scrolls from a
 * RecyclerView that uses a GridLayoutManager, and darkens a mask image inside the header as it
 * moves. onNestedPreScroll uses the scroll direction, the list's visible positions and the touch
 * state to decide whether to move the header, and consumes the vertical delta when it does.
 * onInterceptTouchEvent records where each gesture starts and whether it began over the header
 * area. On release it animates the header either fully collapsed or back to zero. The flags atTop,
 * maxReached, touchInHeader and animating are shared by the touch and scroll paths; atTop and
 * maxReached are cleared on every ACTION_DOWN.
 */
package com.welnelin.mishifeng.publish.view.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.publish.R;

import timber.log.Timber;

public class PhotoHeaderBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {

    /**
     * First completely visible adapter position seen by the previous pre-scroll, -1 before the
     * first one; comparing against it detects the list returning to position 0.
     */
    private int lastFirstPosition = -1;
    /**
     * Captured only once, on the first pre-scroll; later Y values are compared with it to tell
     * whether the list has moved from its starting place.
     */
    private Float initialY = null;
    private float currentY = 0;
    /**
     * True when the current gesture began inside the rectangle tested by isPointInHeader; this
     * permits header movement on upward scrolls and snapping on release.
     */
    private boolean touchInHeader;
    /**
     * Set when the first visible position drops back to 0; while true, updateMask reports that the
     * header must not move.
     */
    private boolean atTop;
    /**
     * Set when the header is clamped at full collapse, so scrolling up at the list end stops
     * trying to push the header further.
     */
    private boolean maxReached;

    private int downRawY;
    private int downRawX;
    /**
     * Down Y minus current raw Y. A positive value means the finger moved up, and zero means it
     * has not moved, so no snap is run.
     */
    private int translateDistance;
    private ObjectAnimator translateAnimator;
    private View headerView;
    private RecyclerView.ViewHolder firstVisibleHolder;
    private ImageView maskView;
    private int screenWidth;

    public PhotoHeaderBehavior() {
        super();
    }

    public PhotoHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull RelativeLayout child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are accepted; for any other axis no further nested
        // callbacks reach this behavior for that scroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull RelativeLayout child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            // The layout manager must be a GridLayoutManager, because the cast throws for any
            // other type.
            int firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
            int lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // Saved so the next ACTION_DOWN can hit-test against the first visible grid item
            // instead of the header.
            firstVisibleHolder = recyclerView.findViewHolderForAdapterPosition(
                    ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            if (initialY == null) {
                initialY = target.getY();
            }
            currentY = target.getY();
            // For example, with 20 items and last visible position 19, 19 <= 19 gives true.
            boolean listEnd = recyclerView.getAdapter().getItemCount() - 1 <= lastVisiblePosition;
            // The header can move in three cases only: swiping up after touching the header,
            // swiping down while the list is away from its initial Y, or swiping up at the list
            // end before full collapse. In every other case the list scrolls on its own.
            boolean down2Up = touchInHeader && dy > 0;
            boolean up2Down = initialY != currentY && dy < 0;
            boolean listEnd2Up = listEnd && dy > 0 && !maxReached;
            if (!(down2Up || up2Down || listEnd2Up)) {
                Timber.d("ACTION_3 =%s", "====");
                return;
            }

            if (firstVisiblePosition == 0 && firstVisiblePosition < lastFirstPosition) {
                atTop = true;
            }
            // An unchanged first position clears both flags, so the header is free to move again.
            if (firstVisiblePosition == lastFirstPosition) {
                atTop = false;
                maxReached = false;
            }
            // Refreshes the mask alpha and reports whether the header may move for this delta.
            boolean scrollAble = updateMask(child, dy);
            // A downward scroll moves the header only when the list is at its first item or the
            // gesture began in the header.
            if (dy <= 0) {
                scrollAble = scrollAble && (firstVisiblePosition == 0 || touchInHeader);
            }
            // When the whole list fits (last item visible and first item at 0), an upward scroll
            // still collapses the header, even if updateMask refused.
            if (scrollAble || (listEnd && dy > 0 && firstVisiblePosition == 0)) {
                // 根据滚动距离 dy，计算新的 Y 坐标
                float finalY = child.getTranslationY() - dy;
                if (finalY < -getMaxScrollOffset(child)) {
                    finalY = -getMaxScrollOffset(child);
                    maxReached = true;
                } else if (finalY > 0) {
                    Timber.d("ACTION_3 =%s", "-----");
                    finalY = 0;
                }
                Timber.d("ACTION_3 finalY =%s", finalY);
                child.setTranslationY(finalY);
                // Consuming all of dy stops the RecyclerView from also scrolling by the same
                // amount.
                consumed[1] = dy;
            }
            lastFirstPosition = firstVisiblePosition;
        }
    }

    /**
     * The collapsed header keeps a 50dp strip visible. For example, a 600px header at a density of
     * 3 gives 600 - 150 = 450.
     */
    public int getMaxScrollOffset(View child) {
        return child.getHeight() - BitmapUtils.dpToPx(child.getContext(), 50);
    }

    private boolean updateMask(View child, float dy) {
        if (child == null) {
            return true;
        }
        if (maskView == null) {
            maskView = child.findViewById(R.id.iv_mask);
        }
        if (maskView != null) {
            // Alpha is translation divided by -max, capped at 0.7. With max 450, a translation of
            // -225 gives 0.5, full collapse gives 1 capped to 0.7, and 0 gives 0.
            float alpha = Math.min(child.getTranslationY() / -getMaxScrollOffset(child), 0.7f);
            maskView.setAlpha(alpha);
        }
        // Movement is refused while atTop, or when scrolling up with the header already at full
        // collapse before maxReached is set.
        return !(dy > 0 && child.getTranslationY() == -getMaxScrollOffset(child) && !maxReached)
                && !atTop;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, RelativeLayout child, MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clears a stale animating flag only when an animator exists and is not running.
                if (translateAnimator != null && !translateAnimator.isRunning()) {
                    animating = false;
                }
                atTop = false;
                maxReached = false;
                translateDistance = 0;
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                if (headerView == null) {
                    headerView = child;
                }
                if (firstVisibleHolder == null) {
                    // Before any pre-scroll has saved a holder, the header is tested; after that,
                    // the first visible grid item is tested.
                    touchInHeader = isPointInHeader(child, downRawX, downRawY, true);
                } else {
                    touchInHeader = isPointInHeader(firstVisibleHolder.itemView, downRawX, downRawY, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting every move while the snap runs keeps the list from receiving the
                // gesture.
                if (animating) {
                    return true;
                }
                translateDistance = (int) (downRawY - ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that began in the header snaps it on release, as long as the finger
                // moved.
                if (touchInHeader) {
                    Timber.d("ACTION_ =%s", 1);
                    animateHeaderBack();
                }
                touchInHeader = false;
                break;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /**
     * True from the start of a snap until it ends; it blocks new snaps and makes moves be
     * intercepted.
     */
    boolean animating = false;

    private void animateHeaderBack() {
        // No snap is run without movement, while a snap is running, or before the header and mask
        // view have been found.
        if (translateDistance == 0) {
            return;
        }
        if (animating) {
            return;
        }
        if (headerView == null) {
            return;
        }
        if (maskView == null) {
            return;
        }
        Timber.d("ACTION_ =%s", 2);
        animating = true;
        // The animator is reused by cancelling it and retargeting it. An upward drag collapses to
        // -max, and a downward drag (a negative distance) expands to 0.
        if (translateAnimator != null) {
            translateAnimator.cancel();
            Timber.d("ACTION_ =%s", 3);
            translateAnimator.setFloatValues(translateDistance >= 0 ? -getMaxScrollOffset(headerView) : 0);
        } else {
            Timber.d("ACTION_ =%s", 4);
            translateAnimator = ObjectAnimator.ofFloat(headerView, "translationY",
                    translateDistance >= 0 ? -getMaxScrollOffset(headerView) : 0);
        }
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Timber.d("ACTION_ =%s", 5);
                // Uses the same alpha formula as updateMask, so the mask follows the animated
                // translation.
                maskView.setAlpha(Math.min(((Float) animation.getAnimatedValue() / -getMaxScrollOffset(headerView)), 0.7f));
            }
        });
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                animating = false;
                Timber.d("ACTION_ =%s", 7);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
                Timber.d("ACTION_ =%s", 6);
            }
        });
        translateAnimator.setDuration(300);
        translateAnimator.start();
        // Cleared so that a later release without a new move does not snap again.
        translateDistance = 0;
    }

    /**
     * Tests a rectangle from the view's on-screen left/top to the screen's right edge, with the
     * bottom extended. For example, with top 200 and height 200, plus gives 200+200+150 = 550, and
     * otherwise 200+300 = 500.
     */
    private boolean isPointInHeader(View topHolder, int downRawX, int downRawY, boolean plus) {
        if (topHolder == null) {
            return false;
        }
        // 获取 topHolder 在屏幕上的位置
        int[] location = new int[2];
        topHolder.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The screen width is read once and cached.
        if (screenWidth == 0) {
            screenWidth = topHolder.getResources().getDisplayMetrics().widthPixels;
        }
        int right = screenWidth;
        float bottom = top;
        if (plus) {
            bottom += topHolder.getMeasuredHeight() + 150;
        } else {
            bottom += topHolder.getMeasuredHeight() * 1.5f;
        }
        return downRawY >= top && downRawY <= (int) bottom && downRawX >= left && downRawX <= right;
    }

}
