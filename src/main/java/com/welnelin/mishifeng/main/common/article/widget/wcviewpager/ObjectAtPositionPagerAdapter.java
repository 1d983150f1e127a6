package com.welnelin.mishifeng.main.common.article.widget.wcviewpager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * ObjectAtPositionPagerAdapter: keeps the item created for each position so it can be
 * retrieved with getObjectAt(int position).
 *
 */
public abstract class ObjectAtPositionPagerAdapter extends PagerAdapter implements
        ObjectAtPositionInterface {

    /**
     * Items currently instantiated, keyed by position.
     */
    protected SparseArray<Object> items = new SparseArray<>();

    @Override
    public Object getObjectAt(int position) {
        // Returns null when the position is not currently instantiated.
        return items.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before removeItem runs, so getObjectAt already returns null during
        // removal.
        items.remove(position);
        removeItem(container, position, object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // put replaces any earlier entry at the same position.
        Object item = createItem(container, position);
        items.put(position, item);
        return item;
    }

    /**
     * Description:  创建item  <br>
     * Reference: #see PagerAdapter#instantiateItem(ViewGroup container, int position)
     *
     * @param container the containing view
     * @param position  the position to create
     * @return the item instance at specified position
     */
    public abstract Object createItem(ViewGroup container, int position);

    /**
     * Description:  移除item <br>
     * Reference: #see PagerAdapter#destroyItem(ViewGroup container, int position, Object object)
     *
     * @param container the containing view
     * @param position  the position to remove
     * @param object    the item instance at specified position
     */
    public abstract void removeItem(ViewGroup container, int position, Object object);
}
