/*
 * Callback that hands over the item a user tapped in a search result list.
 */
package com.welnelin.mishifeng.publish.view.adapter;

public interface OnSearchResultItemClickedListener<T> {
    void onItemClicked(T t);
}
