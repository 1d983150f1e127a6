/*
 * Registers three common-group activity routes in the supplied map. loadInto only adds entries and
 * never reads or clears what the map already holds.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.common.laboratory.LaboratoryActivity;
import com.welnelin.mishifeng.common.view.ViewOrEditPhotoActivity;
import com.welnelin.mishifeng.common.widget.gallery.GalleryActivity;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry passes group "common", a null parameter-type map, priority -1 and extra
    // Integer.MIN_VALUE, so only the path and the target class differ from line to line.
    atlas.put("/common/gallery", RouteMeta.build(RouteType.ACTIVITY, GalleryActivity.class, "/common/gallery", "common", null, -1, -2147483648));
    atlas.put("/common/laboratory", RouteMeta.build(RouteType.ACTIVITY, LaboratoryActivity.class, "/common/laboratory", "common", null, -1, -2147483648));
    atlas.put("/common/view-or-edit-gallery", RouteMeta.build(RouteType.ACTIVITY, ViewOrEditPhotoActivity.class, "/common/view-or-edit-gallery", "common", null, -1, -2147483648));
  }
}
