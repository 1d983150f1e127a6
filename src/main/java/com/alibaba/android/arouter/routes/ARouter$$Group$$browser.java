/*
 * Adds the single "/browser/view" route of the browser group to the caller's map, pointing it at
 * WebBrowserActivity with priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.android.browser.view.WebBrowserActivity;

import java.util.Map;

public class ARouter$$Group$$browser implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any earlier value stored under the same key.
    atlas.put("/browser/view", RouteMeta.build(RouteType.ACTIVITY, WebBrowserActivity.class, "/browser/view", "browser", null, -1, -2147483648));
  }
}
