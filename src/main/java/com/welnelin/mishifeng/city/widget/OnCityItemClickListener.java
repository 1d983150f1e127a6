/*
 * The CityListLayout callback, which gets back the source given to setItemClickListener along with
 * the tapped city.
 */
package com.welnelin.mishifeng.city.widget;

import com.welnelin.mishifeng.city.model.CityItem;

/**
 * A city picked in a list; source is the tag the list was given, e.g. for tracking.
 */
public interface OnCityItemClickListener {
    void onItemClick(String source, CityItem item);
}
