/*
 * Adds drag-to-dismiss to a pager. After the finger moves more than 50 px below the touch-down
 * point, the current page view follows the finger, shrinks, and gets a background fade value. On
 * release, the view is passed to animClose.onPictureRelease when the motion is fast or far enough;
 * otherwise it is animated back to the down point. downX and downY hold raw screen coordinates and
 * are shared by onTouchEvent, dragTo and the restore animation, while scaleState records the
 * phase. canScroll switches off both interception and touch handling.
 */
package com.welnelin.mishifeng.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScaleViewPager extends BaseAnimCloseViewPager {
    /**
     * Holds 0 for no gesture, 1 while dragTo is moving the view, and 2 once a restore animation
     * has been set up; onTouchEvent ignores events while the value is 2.
     */
    private int scaleState = 0;//无状态
    float downX;
    float downY;
    private boolean canScroll = true;
    public ScaleViewPager(Context context) {
        super(context);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //恢复
    private void animateRestore(final float targetX, final float targetY) {
        scaleState = 2;//动画
        // The animation runs along Y when Y changed and along X otherwise, and the other
        // coordinate is interpolated by the same ratio so the view returns in a straight line. For
        // example, with target (300,700) and down point (100,400), y runs from 700 to 400; at
        // y=550 the ratio is 0.5, so x=200.
        if (targetY != downY) {
            ValueAnimator va = ValueAnimator.ofFloat(targetY, downY);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    float update = (float) va.getAnimatedValue();
                    float ratio = (update - downY) / (float) (targetY - downY);
                    float x = ratio * (targetX - downX) + downX;
                    dragTo(x, update);
                    if (update == downY) {
                        // When the animated value reaches the down coordinate, both are cleared
                        // and scaleState returns to 0, so the next gesture starts fresh.
                        ScaleViewPager.this.downY =0;
                        ScaleViewPager.this.downX = 0;
                        ScaleViewPager.this.scaleState = 0;
                    }
                }
            });
            va.start();
        } else if (targetX != downX) {
            ValueAnimator va = ValueAnimator.ofFloat(targetX, downX);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    float update = (float) va.getAnimatedValue();
                    float ratio = (update - downX) / (float) (targetX - downX);
                    float y = ratio * (targetY - downY) + downY;
                    dragTo(update, y);
                    if (update == downX) {
                        ScaleViewPager.this.downY =0;
                        ScaleViewPager.this.downX = 0;
                        ScaleViewPager.this.scaleState = 0;
                    }
                }
            });
            va.start();
        } else if (animClose != null) {
            animClose.onPictureClick();
        }
    }

    private void setupScale(float scale) {
        // Clamps the scale to the range 0.25 to 1, so the view never shrinks below a quarter of
        // its size.
        scale = Math.min(Math.max(scale, 0.25F), 1F);
        currentView.setScaleX(scale);
        currentView.setScaleY(scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }
        if (scaleState == 2) {//动画
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so that translating the view during the drag
                // does not shift the reference point.
                downX = event.getRawX();
                downY = event.getRawY();
                addIntoVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                addIntoVelocity(event);
                // h counts only downward movement, so an upward move never starts a drag. Once
                // scaleState is 1, every move continues the drag whatever its direction.
                int h = (int) (event.getRawY() - downY);
                if (h > 50 || scaleState == 1) {//滑动
                    // When touchStatus is 1, the move falls through to the pager's own handling
                    // instead of dragging.
                    if (touchStatus == 1) {
                        break;
                    }
                    dragTo(event.getRawX(), event.getRawY());
                    // Returning true consumes the move so that the pager does not also page
                    // sideways during the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a drag in progress is resolved here; taps and horizontal swipes go straight
                // to the pager.
                if (scaleState != 1) {
                    break;
                }
                float x = event.getRawX();
                float y = event.getRawY();
                // The view closes on a high vertical velocity or on a vertical move of more than a
                // quarter of screenHeight in either direction; for example, with screenHeight 2000
                // a 600 px move closes it and a 400 px move restores it.
                if (computeYVelocity() >= 1500 || Math.abs(y - downY) > screenHeight / 4f) {//关闭
                    if (animClose != null) {
                        animClose.onPictureRelease(currentView);
                    }
                } else {//恢复
                    animateRestore(x, y);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //外部控制是否可以滑动
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    //滑动过程中放大缩小
    private void dragTo(float x, float y) {
        // Without a current page view there is nothing to move, and scaleState stays unchanged.
        if (currentView == null) {
            return;
        }
        scaleState = 1;//拖动
        float dragX = x - downX;
        float dragY = y - downY;

        float scale = 1.0f;
        float percent = 1.0f;
        // Only a downward drag shrinks and fades. With screenHeight 2000 and dragY 500, scale is
        // 0.75 and percent is 0.5; percent reaches 0 at half the screen height and is passed on
        // unclamped.
        if (dragY > 0) {
            scale = 1 - (Math.abs(dragY) / (float) screenHeight);
            percent = 1 - (Math.abs(dragY) / (screenHeight / 2f));
        }
        currentView.setTranslationX(dragX);
        currentView.setTranslationY(dragY);
        setupScale(scale);
        setupBackground(percent);
    }
}
