/*
 * Callback a host implements to reset scroll-dependent state before a list jumps to its top.
 */
package com.welnelin.mishifeng.common.widget;

/**
 * Told when the "go top" button of a list is tapped, just before the list scrolls back to its
 * first item, so that a host can reset what depends on the scroll position (an app bar, tab
 * colours).
 */
public interface OnRecycleViewGoTopListener {

    void scrollToTop();
}
