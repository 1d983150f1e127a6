/*
 * Puts ten routes into the caller's map, all of type ACTIVITY and all under group "publish", with
 * a null parameter-type map, priority -1 and extra Integer.MIN_VALUE. Some target classes live
 * outside the publish package. The recorded group matches the first path segment, not the package
 * of the target class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.publish.view.ArticleLocalListActivity;
import com.welnelin.mishifeng.publish.view.CreateRestaurantActivity;
import com.welnelin.mishifeng.publish.view.CreateRestaurantTypeActivity;
import com.welnelin.mishifeng.publish.view.LocationSearchActivity;
import com.welnelin.mishifeng.publish.view.PublishActivity;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.publish.view.TagSearchActivity;
import com.welnelin.mishifeng.video.VideoCoverSelectedActivity;
import com.welnelin.mishifeng.video.VideoEditActivity;
import com.welnelin.mishifeng.video.VideoPreviewActivity;

import java.util.Map;

/**
 * Every key here is distinct, so the order of the put calls does not change which class a key
 * resolves to.
 */
public class ARouter$$Group$$publish implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only this key ends in a slash, and this method adds no "/publish/article" key without it.
    atlas.put("/publish/article/", RouteMeta.build(RouteType.ACTIVITY, PublishActivity.class, "/publish/article/", "publish", null, -1, -2147483648));
    atlas.put("/publish/createrestaurant", RouteMeta.build(RouteType.ACTIVITY, CreateRestaurantActivity.class, "/publish/createrestaurant", "publish", null, -1, -2147483648));
    // "/publish/createrestaurant" and "/publish/createrestauranttype" are separate keys, and the
    // shorter one does not match the longer as a prefix.
    atlas.put("/publish/createrestauranttype", RouteMeta.build(RouteType.ACTIVITY, CreateRestaurantTypeActivity.class, "/publish/createrestauranttype", "publish", null, -1, -2147483648));
    atlas.put("/publish/entrance", RouteMeta.build(RouteType.ACTIVITY, PublishEntranceActivity.class, "/publish/entrance", "publish", null, -1, -2147483648));
    atlas.put("/publish/local", RouteMeta.build(RouteType.ACTIVITY, ArticleLocalListActivity.class, "/publish/local", "publish", null, -1, -2147483648));
    atlas.put("/publish/location", RouteMeta.build(RouteType.ACTIVITY, LocationSearchActivity.class, "/publish/location", "publish", null, -1, -2147483648));
    atlas.put("/publish/tags", RouteMeta.build(RouteType.ACTIVITY, TagSearchActivity.class, "/publish/tags", "publish", null, -1, -2147483648));
    // The three video routes nest one level deeper under "/publish/video/", yet they stay in group
    // "publish" and point to classes in the video package.
    atlas.put("/publish/video/cover", RouteMeta.build(RouteType.ACTIVITY, VideoCoverSelectedActivity.class, "/publish/video/cover", "publish", null, -1, -2147483648));
    atlas.put("/publish/video/edit", RouteMeta.build(RouteType.ACTIVITY, VideoEditActivity.class, "/publish/video/edit", "publish", null, -1, -2147483648));
    atlas.put("/publish/video/preview", RouteMeta.build(RouteType.ACTIVITY, VideoPreviewActivity.class, "/publish/video/preview", "publish", null, -1, -2147483648));
  }
}
