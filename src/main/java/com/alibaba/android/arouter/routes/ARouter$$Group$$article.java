/*
 * Puts the four article-group routes into the map passed to loadInto, keyed by path string, with
 * each key pointing at the activity class named in its RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.main.common.article.view.AllLikeOrFavoriteActivity;
import com.welnelin.mishifeng.main.common.article.view.ArticleDetailActivity;
import com.welnelin.mishifeng.main.common.article.view.ReportDetailActivity;
import com.welnelin.mishifeng.main.common.article.view.ReportReasonsActivity;

import java.util.Map;

public class ARouter$$Group$$article implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each entry builds an ACTIVITY RouteMeta whose path repeats the map key and whose group is
    // "article". The null means no parameter-type map is given, and priority -1 and extra
    // Integer.MIN_VALUE are passed through unchanged.
    atlas.put("/article/detail", RouteMeta.build(RouteType.ACTIVITY, ArticleDetailActivity.class, "/article/detail", "article", null, -1, -2147483648));
    atlas.put("/article/report-detail", RouteMeta.build(RouteType.ACTIVITY, ReportDetailActivity.class, "/article/report-detail", "article", null, -1, -2147483648));
    atlas.put("/article/report-reasons", RouteMeta.build(RouteType.ACTIVITY, ReportReasonsActivity.class, "/article/report-reasons", "article", null, -1, -2147483648));
    atlas.put("/article/user-list", RouteMeta.build(RouteType.ACTIVITY, AllLikeOrFavoriteActivity.class, "/article/user-list", "article", null, -1, -2147483648));
  }
}
