/*
 * Adds the two search-group routes, "/search/article" and "/search/tabs", to the supplied map as
 * ACTIVITY entries with group "search".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.search.view.SearchActivity;
import com.welnelin.mishifeng.search.view.SearchTabsActivity;

import java.util.Map;

public class ARouter$$Group$$search implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Although it names articles, this key starts with "/search/", so it is registered here with
    // group "search" rather than with the "/article/..." routes.
    atlas.put("/search/article", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/search/article", "search", null, -1, -2147483648));
    atlas.put("/search/tabs", RouteMeta.build(RouteType.ACTIVITY, SearchTabsActivity.class, "/search/tabs", "search", null, -1, -2147483648));
  }
}
