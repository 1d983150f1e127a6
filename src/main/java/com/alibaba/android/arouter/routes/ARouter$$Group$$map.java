/*
 * Adds one route, "/map/shop", to the supplied map, tying it to ShopMapActivity in group "map".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.map.view.ShopMapActivity;

import java.util.Map;

public class ARouter$$Group$$map implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Calling loadInto twice on one map still leaves one entry under this key, since put replaces
    // the earlier value.
    atlas.put("/map/shop", RouteMeta.build(RouteType.ACTIVITY, ShopMapActivity.class, "/map/shop", "map", null, -1, -2147483648));
  }
}
