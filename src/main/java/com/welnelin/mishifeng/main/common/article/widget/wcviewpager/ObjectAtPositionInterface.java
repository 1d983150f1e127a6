package com.welnelin.mishifeng.main.common.article.widget.wcviewpager;

/**
 * 获取 instantiateItem 中返回的 Viewholder，
 * 用于ObjectAtPositionPager 的 getObjectAt 方法，
 * 让使用者可以传递 viewholder（或者非 view holder）即可
 *
 */
public interface ObjectAtPositionInterface {
    /**
     * Returns the object created for position, as handed back from instantiateItem.
     */
    Object getObjectAt(int position);
}
