/*
 * Puts the seven main-group routes into the caller's map, each mapping a path to an activity class
 * with group "main" and the same priority and extra values. The caller supplies and owns the map.
 * loadInto only adds to it, and a key that is already present gets the new RouteMeta in place of
 * the old one.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.main.MainActivity;
import com.welnelin.mishifeng.main.discover.SelectCBDActivity;
import com.welnelin.mishifeng.main.interaction.view.DiscussListActivity;
import com.welnelin.mishifeng.main.interaction.view.TopicListActivity;
import com.welnelin.mishifeng.main.message.view.MessageListActivity;
import com.welnelin.mishifeng.main.order.view.OrderListActivity;
import com.welnelin.mishifeng.main.web.MainWebActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its doubled slash, so only the literal string "/main//order_list" matches this
    // entry. "/main/order_list" is a different key.
    atlas.put("/main//order_list", RouteMeta.build(RouteType.ACTIVITY, OrderListActivity.class, "/main//order_list", "main", null, -1, -2147483648));
    // This "/main/browser" route targets MainWebActivity and is a separate key from
    // "/browser/view" in the browser group.
    atlas.put("/main/browser", RouteMeta.build(RouteType.ACTIVITY, MainWebActivity.class, "/main/browser", "main", null, -1, -2147483648));
    atlas.put("/main/discussslist", RouteMeta.build(RouteType.ACTIVITY, DiscussListActivity.class, "/main/discussslist", "main", null, -1, -2147483648));
    atlas.put("/main/home", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/home", "main", null, -1, -2147483648));
    atlas.put("/main/messagelist", RouteMeta.build(RouteType.ACTIVITY, MessageListActivity.class, "/main/messagelist", "main", null, -1, -2147483648));
    atlas.put("/main/selectcbd", RouteMeta.build(RouteType.ACTIVITY, SelectCBDActivity.class, "/main/selectcbd", "main", null, -1, -2147483648));
    atlas.put("/main/topiclist", RouteMeta.build(RouteType.ACTIVITY, TopicListActivity.class, "/main/topiclist", "main", null, -1, -2147483648));
  }
}
