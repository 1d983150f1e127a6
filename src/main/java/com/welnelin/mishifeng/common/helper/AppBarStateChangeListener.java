/*
 * Turns an AppBarLayout's offset callbacks into three states: EXPANDED at offset 0, COLLAPSED at
 * the full scroll range, and IDLE in between. Each change of state is reported once to the
 * subclass's onStateChanged.
 */
package com.welnelin.mishifeng.common.helper;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starting at IDLE means a first callback in mid-scroll reports nothing.
     */
    private State state = State.IDLE;

    /**
     * AppBarLayout 状态变化回调
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if ( Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    /**
     * AppBarLayout 状态变化事件
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
