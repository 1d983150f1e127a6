/*
 * Fills the caller's map with the two city-group routes, each an ACTIVITY RouteMeta whose stored
 * path equals its key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.city.view.CityListActivity;
import com.welnelin.mishifeng.city.view.SelectCityActivity;

import java.util.Map;

public class ARouter$$Group$$city implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // String keys match exactly, character for character, so "/city/selectcity" is not found under
    // "/city/select-city" or "/city/selectCity".
    atlas.put("/city/list", RouteMeta.build(RouteType.ACTIVITY, CityListActivity.class, "/city/list", "city", null, -1, -2147483648));
    atlas.put("/city/selectcity", RouteMeta.build(RouteType.ACTIVITY, SelectCityActivity.class, "/city/selectcity", "city", null, -1, -2147483648));
  }
}
