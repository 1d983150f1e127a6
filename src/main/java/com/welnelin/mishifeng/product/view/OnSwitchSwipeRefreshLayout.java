/*
 * Callback through which a header switches its host's swipe refresh on or off.
 */
package com.welnelin.mishifeng.product.view;

public interface OnSwitchSwipeRefreshLayout {
    void switchSwipeRefreshLayout(boolean enabled);
}
