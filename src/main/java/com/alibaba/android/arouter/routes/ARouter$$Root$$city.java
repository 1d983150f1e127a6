/*
 * Adds one root entry mapping the group name "city" to the IRouteGroup class ARouter$$Group$$city,
 * stored as a class rather than an instance.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$city implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("city", ARouter$$Group$$city.class);
  }
}
