/*
 * Adds one root entry mapping the group name "article", which differs from the maincommon suffix
 * of this class, to the IRouteGroup class ARouter$$Group$$article.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$maincommon implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("article", ARouter$$Group$$article.class);
  }
}
