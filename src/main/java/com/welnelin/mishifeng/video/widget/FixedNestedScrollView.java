/*
 * Keeps RecyclerView ancestors from taking drags meant for this scroll view, unless
 * VideoConst.enableVideoEdit is set. On down and move it asks every RecyclerView up the parent
 * chain to stop intercepting; on any other action it lets them intercept again. The event then
 * goes to NestedScrollView as usual.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.video.VideoConst;

public class FixedNestedScrollView extends NestedScrollView {
    public FixedNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public FixedNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!VideoConst.enableVideoEdit) {
            int action = ev.getAction();
            // The raw action is compared, so pointer actions of extra fingers match neither case
            // and fall into default, which re-allows interception.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    ViewParent parent = getParent();
                    if (parent instanceof RecyclerView) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // Walks from the grandparent up to the root so every RecyclerView in the chain
                    // is told, not only the nearest. The loop ends when getParent() returns null.
                    do {
                        parent = parent.getParent();
                        if(parent == null)break;
                        if (parent instanceof RecyclerView) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    } while (true);
                    break;
                }
                default: {
                    ViewParent parent = getParent();
                    if (parent instanceof RecyclerView) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    do {
                        parent = parent.getParent();
                        if(parent == null)break;
                        if (parent instanceof RecyclerView) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } while (true);
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
