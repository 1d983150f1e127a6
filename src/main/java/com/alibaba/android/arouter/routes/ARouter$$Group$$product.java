/*
 * Registers twenty-one product-group routes in the supplied map, each as an ACTIVITY RouteMeta in
 * group "product". The caller owns the map, and loadInto only calls put, so entries under other
 * keys stay and an entry under the same key is replaced. Every RouteMeta repeats its key as the
 * path and carries null for the parameter-type map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.product.boost.view.FriendsBoostDetailsActivity;
import com.welnelin.mishifeng.product.boost.view.FriendsBoostListActivity;
import com.welnelin.mishifeng.product.boost.view.FriendsBoostPreListActivity;
import com.welnelin.mishifeng.product.detail.view.BranchListActivity;
import com.welnelin.mishifeng.product.detail.view.MyProductRemindActivity;
import com.welnelin.mishifeng.product.detail.view.ProductDetailActivity;
import com.welnelin.mishifeng.product.detail.view.ProductPriceRemindActivity;
import com.welnelin.mishifeng.product.free.MyProductFreeTabActivity;
import com.welnelin.mishifeng.product.free.ProductFreeDetailActivity;
import com.welnelin.mishifeng.product.free.ProductFreeListActivity;
import com.welnelin.mishifeng.product.free.ProductFreeRedeemActivity;
import com.welnelin.mishifeng.product.list.view.ProductListActivity;
import com.welnelin.mishifeng.product.order.view.CommonOrderDetailActivity;
import com.welnelin.mishifeng.product.order.view.MyOrderActivity;
import com.welnelin.mishifeng.product.order.view.RefundOrderActivity;
import com.welnelin.mishifeng.product.payment.view.CashierActivity;
import com.welnelin.mishifeng.product.payment.view.PaymentResultActivity;
import com.welnelin.mishifeng.product.view.ProductCollectedActivity;
import com.welnelin.mishifeng.product.view.ProductHotTabActivity;
import com.welnelin.mishifeng.product.view.ShopCodeActivity;
import com.welnelin.mishifeng.product.view.ShopScanActivity;

import java.util.Map;

/**
 * loadInto keeps no state of its own, so the same group object can fill any number of maps.
 */
public class ARouter$$Group$$product implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Several product keys end in a slash, and that slash is part of the string. A lookup for
    // "/product/activity-list" without it does not match this entry.
    atlas.put("/product/activity-list/", RouteMeta.build(RouteType.ACTIVITY, ProductListActivity.class, "/product/activity-list/", "product", null, -1, -2147483648));
    atlas.put("/product/branch-list", RouteMeta.build(RouteType.ACTIVITY, BranchListActivity.class, "/product/branch-list", "product", null, -1, -2147483648));
    atlas.put("/product/cashier", RouteMeta.build(RouteType.ACTIVITY, CashierActivity.class, "/product/cashier", "product", null, -1, -2147483648));
    atlas.put("/product/collected/", RouteMeta.build(RouteType.ACTIVITY, ProductCollectedActivity.class, "/product/collected/", "product", null, -1, -2147483648));
    // "/product/detail", "/product/detailfree" and "/product/detailfreeredeem" share a prefix but
    // are matched whole, so each key resolves only to its own class.
    atlas.put("/product/detail", RouteMeta.build(RouteType.ACTIVITY, ProductDetailActivity.class, "/product/detail", "product", null, -1, -2147483648));
    atlas.put("/product/detailfree", RouteMeta.build(RouteType.ACTIVITY, ProductFreeDetailActivity.class, "/product/detailfree", "product", null, -1, -2147483648));
    atlas.put("/product/detailfreeredeem", RouteMeta.build(RouteType.ACTIVITY, ProductFreeRedeemActivity.class, "/product/detailfreeredeem", "product", null, -1, -2147483648));
    // The free-item list key "/product/free/" ends in a slash while the free detail keys above do
    // not, so callers must use each spelling exactly.
    atlas.put("/product/free/", RouteMeta.build(RouteType.ACTIVITY, ProductFreeListActivity.class, "/product/free/", "product", null, -1, -2147483648));
    // The three friends-boost keys, including "/product/pre-friends-boost-list/" below, all keep a
    // trailing slash and point at three different activity classes.
    atlas.put("/product/friends-boost-detail/", RouteMeta.build(RouteType.ACTIVITY, FriendsBoostDetailsActivity.class, "/product/friends-boost-detail/", "product", null, -1, -2147483648));
    atlas.put("/product/friends-boost-list/", RouteMeta.build(RouteType.ACTIVITY, FriendsBoostListActivity.class, "/product/friends-boost-list/", "product", null, -1, -2147483648));
    atlas.put("/product/hot/", RouteMeta.build(RouteType.ACTIVITY, ProductHotTabActivity.class, "/product/hot/", "product", null, -1, -2147483648));
    atlas.put("/product/myproductfree/", RouteMeta.build(RouteType.ACTIVITY, MyProductFreeTabActivity.class, "/product/myproductfree/", "product", null, -1, -2147483648));
    // Order detail, order list and order refund each map to their own activity. The
    // "/main//order_list" key in the main group is a separate key with a different class.
    atlas.put("/product/order-detail", RouteMeta.build(RouteType.ACTIVITY, CommonOrderDetailActivity.class, "/product/order-detail", "product", null, -1, -2147483648));
    atlas.put("/product/order-list", RouteMeta.build(RouteType.ACTIVITY, MyOrderActivity.class, "/product/order-list", "product", null, -1, -2147483648));
    atlas.put("/product/order-refund", RouteMeta.build(RouteType.ACTIVITY, RefundOrderActivity.class, "/product/order-refund", "product", null, -1, -2147483648));
    atlas.put("/product/paymentresult", RouteMeta.build(RouteType.ACTIVITY, PaymentResultActivity.class, "/product/paymentresult", "product", null, -1, -2147483648));
    atlas.put("/product/pre-friends-boost-list/", RouteMeta.build(RouteType.ACTIVITY, FriendsBoostPreListActivity.class, "/product/pre-friends-boost-list/", "product", null, -1, -2147483648));
    // "/product/remind" and "/product/remind-list" differ only by their suffix, and putting either
    // one leaves the other untouched.
    atlas.put("/product/remind", RouteMeta.build(RouteType.ACTIVITY, ProductPriceRemindActivity.class, "/product/remind", "product", null, -1, -2147483648));
    atlas.put("/product/remind-list", RouteMeta.build(RouteType.ACTIVITY, MyProductRemindActivity.class, "/product/remind-list", "product", null, -1, -2147483648));
    // The last two entries, "/product/shopcode" and "/product/shopscan", have no trailing slash,
    // unlike "/product/hot/" and "/product/myproductfree/" above.
    atlas.put("/product/shopcode", RouteMeta.build(RouteType.ACTIVITY, ShopCodeActivity.class, "/product/shopcode", "product", null, -1, -2147483648));
    atlas.put("/product/shopscan", RouteMeta.build(RouteType.ACTIVITY, ShopScanActivity.class, "/product/shopscan", "product", null, -1, -2147483648));
  }
}
