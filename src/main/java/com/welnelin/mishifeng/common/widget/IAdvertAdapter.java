package com.welnelin.mishifeng.common.widget;

import android.view.View;

/**
 * Supplies the items that an {@link AdvertSwitcher} cycles through: it makes the (two) item views
 * the switcher flips between and binds an item to one of them before it is shown.
 *
 * @param <T> the item type
 */
public interface IAdvertAdapter<T> {

    /** Number of items; with zero the switcher stops after the first switch. */
    int getCount();

    /** Creates one empty item view; the switcher calls this twice. */
    View makeView();

    /** Shows {@code item} in a view made by {@link #makeView()}. */
    void bindView(View view, T item);

    /** The item at {@code position}, 0 &lt;= position &lt; getCount(). */
    T getItem(int position);
}
