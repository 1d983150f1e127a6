package com.welnelin.mishifeng.main.home.widget;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns raw offsets into EXPANDED, COLLAPSED or IDLE. It starts as IDLE, so a first offset that is
 * partly scrolled reports no change.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Called for every offset, before any state check.
        onVerticalOffset(appBarLayout, verticalOffset);
        // Offset 0 means fully expanded. With a scroll range of 300, an offset of -300 counts as
        // collapsed and -150 counts as IDLE.
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    /**
     * Notifies when the state changes to EXPANDED, COLLAPSED or IDLE.
     *
     * Will not be called if the same state occurs again.
     *
     * @param appBarLayout The listened AppBarLayout
     * @param state The new state of the listened AppBarLayout
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onVerticalOffset(AppBarLayout appBarLayout, int verticalOffset);

}
