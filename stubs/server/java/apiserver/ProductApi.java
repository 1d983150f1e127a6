package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The endpoints of the product module (product/api/ProductApiService and OrderApiService): the shop
 * page and its product lists, a product's detail, bargains, price reminders, the merchant's shops,
 * favourite shops, the cashier (preview, placing and paying an order, its result), orders, refunds
 * and redeeming at the shop, free meals and friends boosts. The JSON keys are those of the app's
 * models in product/.../model. Toggling a favourite shop and share QR codes are ArticleApi's
 * "open/branch/togglefavorite" and "open/user/shareqrcode", which both modules call.
 *
 * Payment: placing an order answers the sign data the chosen channel's SDK takes; the SDKs on this
 * machine answer unpaid, so an order is paid here only when there is nothing to pay (coupon and
 * honey cover it) or through ProductData.markPaid (a test's own call).
 */
class ProductApi {
    /** Answered when a payment is asked for while the order is still unpaid. */
    static final int NOT_PAID = 91210002;
    /** Bargain answers the product screens act on (ProductDetailActivity.requestBargain). */
    static final int SOLD_OUT = 91220001;
    static final int AT_FLOOR_PRICE = 91220013;
    static final int BARGAINED = 91220014;
    /** list_type of the product lists: all, group buys, shop visits, new ones. */
    static final int LIST_ALL = 0;
    static final int LIST_GROUP_BUY = 1;
    static final int LIST_VISIT = 2;
    static final int LIST_NEW = 3;
    static final int MAX_REFUND_REMARK = 200;
    /** After a refund the product cannot be bought again for this long. */
    static final int REORDER_HOURS = 24;
    /** Full times as the app writes them (main/common FormatUtils), in the server's zone. */
    private static final DateTimeFormatter FULL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;
    private final ProductData data;
    private final ArticleApi articles;

    ProductApi(Store store) {
        this.store = store;
        this.data = ProductData.fromClasspath(store);
        this.articles = new ArticleApi(store);
    }

    void register(Router router) {
        router.get("open/activity/modules", this::modules);
        router.get("open/activity/category", this::category);
        router.get("open/activity/list", this::productList);
        router.get("open/activity/notelist", this::noteList);
        router.get("open/activity/detail", this::detail);
        router.get("open/activity/groupdetail", this::detail);
        router.get("open/activity/articlelist", this::articleList);
        router.post("open/activity/bargain", this::bargain);
        router.post("open/activity/setremind", this::setRemind);
        router.post("open/activity/updateremind", this::updateRemind);
        router.post("open/activity/cancelremind", this::cancelRemind);
        router.get("open/activity/remindlist", this::remindList);
        router.get("open/branch/list", this::branchList);
        router.get("open/branch/favoritelist", this::favoriteBranches);
        router.get("open/order/prepayment", this::prePayment);
        router.post("open/order/pay", this::pay);
        router.get("open/order/payresult", this::payResult);
        router.post("open/order/cancel", this::cancel);
        router.get("open/order/list", this::orderList);
        router.get("open/order/detail", this::orderDetail);
        router.get("open/order/refundinfo", this::refundInfo);
        router.post("open/order/refund", this::refund);
        router.post("open/order/redeem", this::redeem);
        router.page("honey-note", this::honeyNote);
        router.get("open/free/list", this::freeList);
        router.get("open/free/detail", this::freeDetail);
        router.post("open/free/toggle", this::toggleFree);
        router.get("open/free/activitylist", this::myFreeMeals);
        router.get("open/free/redeemnumber", this::redeemNumber);
        router.get("open/boost/initdata", this::boostInit);
        router.get("open/boost/list", this::boostList);
        router.get("open/boost/prelist", this::boostRecords);
        router.get("open/boost/detail", this::boostDetail);
        router.post("open/boost/create", this::createBoost);
        router.get("open/boost/rewardtips", this::rewardTips);
    }

    // ---- lookups ------------------------------------------------------------------------------

    private ProductData.Product requireProduct(ApiRequest req, String param) throws ApiException {
        ProductData.Product product = data.product(req.requireLong(param));
        if (product == null) {
            throw ApiException.notFound("商品不存在或已下架");
        }
        return product;
    }

    private ProductData.Order requireOrder(ApiRequest req, Model.User user) throws ApiException {
        ProductData.Order order = data.order(req.requireLong("order_id"), Store.now());
        if (order == null || order.userId != user.id) {
            throw ApiException.notFound("订单不存在");
        }
        return order;
    }

    /** Metres from the caller's lat/lng params to the shop; 0 when either is unknown. */
    private static int distance(ApiRequest req, Model.Branch branch) {
        String lat = req.param("lat");
        String lng = req.param("lng");
        if (lat == null || lng == null || branch == null) {
            return 0;
        }
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat));
            double lo1 = Math.toRadians(Double.parseDouble(lng));
            double la2 = Math.toRadians(branch.lat);
            double lo2 = Math.toRadians(branch.lng);
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                    + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int articleCount(long branchId) {
        int count = 0;
        for (Model.Article article : store.articles()) {
            if (article.branchId == branchId && article.status == 1) {
                count++;
            }
        }
        return count;
    }

    /** Shops of the product's merchant (its own shop when it has no merchant). */
    private List<Model.Branch> merchantBranches(ProductData.Product product) {
        List<Model.Branch> list = new ArrayList<>();
        ProductData.Merchant merchant = data.merchant(product.merchantId);
        if (merchant != null) {
            for (long id : merchant.branchIds) {
                Model.Branch branch = store.branch(id);
                if (branch != null) {
                    list.add(branch);
                }
            }
        }
        if (list.isEmpty() && store.branch(product.branchId) != null) {
            list.add(store.branch(product.branchId));
        }
        return list;
    }

    /** Whether the product is on sale at the moment: online and within its sale time. */
    private static boolean onSale(ProductData.Product product, long now) {
        return product.onlineStatus == 1 && (product.startTime == 0 || product.startTime <= now)
                && (product.endTime == 0 || now < product.endTime);
    }

    // ---- coupons and honey -------------------------------------------------------------------

    /** The user's unused coupons that apply to the product at the price. */
    private List<Model.Coupon> usableCoupons(Model.User user, ProductData.Product product, int price, long now) {
        List<Model.Coupon> list = new ArrayList<>();
        if (user == null) {
            return list;
        }
        for (Model.Coupon coupon : store.coupons(user.id)) {
            Model.CouponTemplate template = store.couponTemplate(coupon.templateId);
            if (template != null && CouponApi.state(coupon, now) == CouponApi.UNUSED && coupon.startTime <= now
                    && (template.activityIds.isEmpty() || template.activityIds.contains(product.id))
                    && price >= template.atLeast) {
                list.add(coupon);
            }
        }
        return list;
    }

    /** The coupon worth most, or null. */
    private Model.Coupon bestCoupon(List<Model.Coupon> coupons) {
        Model.Coupon best = null;
        for (Model.Coupon coupon : coupons) {
            if (best == null || store.couponTemplate(coupon.templateId).couponValue > store.couponTemplate(best.templateId).couponValue) {
                best = coupon;
            }
        }
        return best;
    }

    /** The fen the user's honey can take off an amount: at most maxPercent of it. */
    private int honeyDiscount(Model.User user, int amount) {
        ProductData.Honey honey = data.seed().honey;
        int max = amount * honey.maxPercent / 100;
        return Math.max(0, Math.min(max, user.points * honey.fenPerHoney));
    }

    // ---- JSON --------------------------------------------------------------------------------

    /** A shop as the product screens show it (detail.model.Branch). */
    private JsonObject branchJson(ApiRequest req, Model.Branch branch, Model.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", branch.id);
        json.addProperty("name", branch.name);
        json.addProperty("image", req.link(branch.image));
        json.addProperty("address", branch.address);
        json.addProperty("phone", branch.phone == null ? "" : branch.phone);
        json.addProperty("lat", branch.lat);
        json.addProperty("lng", branch.lng);
        json.addProperty("star", branch.star);
        json.addProperty("article_count", articleCount(branch.id));
        json.addProperty("distance", distance(req, branch));
        json.addProperty("is_collected", viewer != null && store.isFavorite(viewer.id, branch));
        return json;
    }

    private JsonObject shareJson(ApiRequest req, ProductData.Product product, int price) {
        JsonObject share = new JsonObject();
        share.addProperty("title", product.itemName);
        share.addProperty("desc", String.format(Locale.US, "¥%.2f 抢购中", price / 100.0));
        share.addProperty("link", req.baseUrl + "product-detail?id=" + product.id);
        share.addProperty("pic", req.link(product.itemPic));
        share.addProperty("pop_desc", "分享给好友一起来吃");
        share.addProperty("is_mini", false);
        return share;
    }

    /** A product card of the lists (model.Product). */
    private JsonObject productJson(ApiRequest req, ProductData.Product product, Model.User viewer, long now) {
        Model.Branch branch = store.branch(product.branchId);
        int price = data.currentPrice(product);
        int left = data.leftStock(product, now);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(product.id));
        json.addProperty("activity_id", String.valueOf(product.id));
        json.addProperty("item_id", String.valueOf(product.id));
        json.addProperty("item_name", product.itemName);
        json.addProperty("item_pic", req.link(product.itemPic));
        json.addProperty("branch_id", String.valueOf(product.branchId));
        json.addProperty("branch_name", branch == null ? "" : branch.name);
        json.addProperty("distance", distance(req, branch));
        json.addProperty("current_price", price);
        json.addProperty("market_price", product.marketPrice);
        json.addProperty("start_price", product.startPrice);
        json.addProperty("floor_price", product.sourceType == 2 ? product.floorPrice : price);
        json.addProperty("left_stock", left);
        json.addProperty("is_sold", left <= 0);
        json.addProperty("start_time", product.startTime);
        json.addProperty("end_time", product.endTime);
        json.addProperty("source_type", product.sourceType);
        json.addProperty("is_new", product.isNew);
        JsonArray labels = new JsonArray();
        product.labels.forEach(labels::add);
        json.add("labels", labels);
        json.addProperty("bargain_count", String.valueOf(data.bargainCount(product.id)));
        json.addProperty("is_bargained", viewer != null && data.hasBargained(product.id, viewer.id));
        json.add("share", shareJson(req, product, price));
        return json;
    }

    /** A product's detail (detail.model.ProductDetail). */
    private JsonObject detailJson(ApiRequest req, ProductData.Product product, Model.User viewer, long now) {
        Model.Branch branch = store.branch(product.branchId);
        int price = data.currentPrice(product);
        int left = data.leftStock(product, now);
        JsonObject json = new JsonObject();
        json.addProperty("id", product.id);
        json.addProperty("activity_id", String.valueOf(product.id));
        json.addProperty("item_id", product.id);
        json.addProperty("item_name", product.itemName);
        json.addProperty("item_pic", req.link(product.itemPic));
        json.addProperty("current_price", price);
        json.addProperty("market_price", product.marketPrice);
        json.addProperty("start_price", product.startPrice);
        json.addProperty("floor_price", product.sourceType == 2 ? product.floorPrice : price);
        json.addProperty("stock", product.stock);
        json.addProperty("left_stock", left);
        json.addProperty("is_sold", left <= 0);
        json.addProperty("start_time", product.startTime);
        json.addProperty("end_time", product.endTime);
        json.addProperty("expire_time", now + product.validDays * 24L * 3600L);
        json.addProperty("source_type", product.sourceType);
        json.addProperty("online_status", product.onlineStatus);
        json.addProperty("activity_sale_status", product.sourceType == 2 ? "探店价 · 越砍越便宜" : "团购价");
        json.addProperty("group_sales_volume", String.valueOf(data.salesVolume(product, now)));
        json.addProperty("bargain_count", data.bargainCount(product.id));
        json.addProperty("user_num", data.bargainCount(product.id));
        json.addProperty("is_bargained", viewer != null && data.hasBargained(product.id, viewer.id));
        json.addProperty("merchant_id", product.merchantId);
        json.addProperty("branch_name", branch == null ? "" : branch.name);
        json.addProperty("price_tips", product.priceTips);
        JsonArray labels = new JsonArray();
        product.labels.forEach(labels::add);
        json.add("labels", labels);
        json.add("special_tips", req.links(product.specialTips));
        json.add("menus", product.menus.deepCopy());
        json.addProperty("description", product.description);
        json.addProperty("tips", product.tips);
        JsonArray pics = new JsonArray();
        for (String pic : product.pics.isEmpty() ? List.of(product.itemPic) : product.pics) {
            pics.add(req.link(pic));
        }
        json.add("pic_list", pics);
        json.addProperty("countdown_status", 0);
        List<Model.Branch> branches = merchantBranches(product);
        json.addProperty("branch_num", branches.size() > 1 ? branches.size() : 0);
        json.addProperty("merchant_branch_num", branches.size());
        json.addProperty("distance", distance(req, branch));
        if (branch != null) {
            json.add("branch", branchJson(req, branch, viewer));
            json.addProperty("branch_favorite_status", viewer != null && store.isFavorite(viewer.id, branch));
        }
        // the coupon worth most that the user holds for it
        Model.Coupon coupon = bestCoupon(usableCoupons(viewer, product, price, now));
        int discount = coupon == null ? 0 : store.couponTemplate(coupon.templateId).couponValue;
        json.addProperty("largest_discount", discount);
        JsonObject couponInfo = new JsonObject();
        couponInfo.addProperty("discount_coupon_price", discount);
        couponInfo.addProperty("discount_honey", viewer == null ? 0 : honeyDiscount(viewer, price - discount));
        couponInfo.addProperty("is_honey_show", viewer != null && viewer.points > 0);
        couponInfo.add("coupon_list", new JsonArray());
        json.add("coupon_info", couponInfo);
        ProductData.Reminder reminder = viewer == null ? null : data.reminder(viewer.id, product.id);
        json.addProperty("expected_price", reminder == null ? 0 : reminder.expectedPrice);
        JsonArray more = new JsonArray();
        for (ProductData.Product other : data.products()) {
            if (other.id != product.id && other.branchId == product.branchId && onSale(other, now) && other.forSale) {
                more.add(productJson(req, other, viewer, now));
            }
        }
        json.add("activity_list", more);
        json.add("share", shareJson(req, product, price));
        json.addProperty("type", product.sourceType);
        return json;
    }

    // ---- shop page ---------------------------------------------------------------------------

    /** The shop tab's operation modules: {"list":[...]}, as its module adapter reads them. */
    private JsonElement modules(ApiRequest req) {
        JsonObject json = new JsonObject();
        json.add("list", req.links(data.seed().modules));
        return json;
    }

    /**
     * The shop page: banner, categories (全部 first), columns, list tabs and recommended products
     * (re_activity=1); ProductCategory.
     */
    private JsonElement category(ApiRequest req) throws ApiException {
        long now = Store.now();
        Model.User viewer = req.user();
        JsonObject json = new JsonObject();
        json.add("ad", req.links(data.seed().banner));
        JsonArray categories = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.addProperty("name", "全部");
        categories.add(all);
        for (ProductData.Category category : data.seed().categories) {
            JsonObject item = new JsonObject();
            item.addProperty("id", category.id);
            item.addProperty("name", category.name);
            categories.add(item);
        }
        json.add("category", categories);
        json.add("column", req.links(data.seed().columns));
        json.add("tabs", data.seed().tabs.deepCopy());
        JsonArray recommended = new JsonArray();
        if (req.intParam("re_activity", 0) == 1) {
            for (ProductData.Product product : data.products()) {
                if (onSale(product, now) && product.forSale && data.leftStock(product, now) > 0) {
                    recommended.add(productJson(req, product, viewer, now));
                }
            }
        }
        json.add("re_activity", recommended);
        return json;
    }

    /** Products on sale matching category_id, list_type and search, nearest first when located. */
    private List<ProductData.Product> matching(ApiRequest req, long now) throws ApiException {
        int categoryId = req.intParam("category_id", 0);
        int listType = req.intParam("list_type", LIST_ALL);
        String search = req.param("search");
        List<ProductData.Product> list = new ArrayList<>();
        for (ProductData.Product product : data.products()) {
            if (!onSale(product, now) || !product.forSale) {
                continue;
            }
            if (categoryId != 0 && product.categoryId != categoryId) {
                continue;
            }
            if ((listType == LIST_GROUP_BUY && product.sourceType != 1)
                    || (listType == LIST_VISIT && product.sourceType != 2)
                    || (listType == LIST_NEW && !product.isNew)) {
                continue;
            }
            if (search != null) {
                Model.Branch branch = store.branch(product.branchId);
                String words = search.toLowerCase(Locale.ROOT);
                if (!product.itemName.toLowerCase(Locale.ROOT).contains(words)
                        && (branch == null || !branch.name.toLowerCase(Locale.ROOT).contains(words))) {
                    continue;
                }
            }
            list.add(product);
        }
        list.sort((a, b) -> Integer.compare(distance(req, store.branch(a.branchId)), distance(req, store.branch(b.branchId))));
        return list;
    }

    /** A page of products (Page of Product). */
    private JsonElement productList(ApiRequest req) throws ApiException {
        long now = Store.now();
        Model.User viewer = req.user();
        Paging paging = Paging.of(req, 20);
        return paging.page(matching(req, now), p -> p.id, p -> productJson(req, p, viewer, now));
    }

    /** Notes about the shops of products on sale, each with its shop and products (ArticleProductItem). */
    private JsonElement noteList(ApiRequest req) throws ApiException {
        long now = Store.now();
        Model.User viewer = req.user();
        List<ProductData.Product> onSale = matching(req, now);
        List<Model.Article> notes = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            if (article.status == 1 && onSale.stream().anyMatch(p -> p.branchId == article.branchId)) {
                notes.add(article);
            }
        }
        return Paging.of(req, 20).page(notes, a -> a.id, a -> {
            JsonObject item = new JsonObject();
            item.add("article", articles.articleJson(req, a, viewer));
            Model.Branch branch = store.branch(a.branchId);
            if (branch != null) {
                item.add("branch", branchJson(req, branch, viewer));
            }
            JsonArray products = new JsonArray();
            onSale.stream().filter(p -> p.branchId == a.branchId).forEach(p -> products.add(productJson(req, p, viewer, now)));
            item.add("activity", products);
            return item;
        });
    }

    // ---- product detail, bargain, reminders ---------------------------------------------------

    private JsonElement detail(ApiRequest req) throws ApiException {
        ProductData.Product product = requireProduct(req, "activity_id");
        return detailJson(req, product, req.user(), Store.now());
    }

    /** Notes written about the product or its shop, newest first (Page of Article). */
    private JsonElement articleList(ApiRequest req) throws ApiException {
        ProductData.Product product = requireProduct(req, "activity_id");
        Model.User viewer = req.user();
        List<Model.Article> list = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            if (article.status == 1 && (article.activityIds.contains(product.id) || article.branchId == product.branchId)) {
                list.add(article);
            }
        }
        return Paging.of(req, 10).page(list, a -> a.id, a -> articles.articleJson(req, a, viewer));
    }

    /**
     * The user bargains a shop visit's price down by one step (once per person); answers the
     * product with its new price and what the bargain took off.
     */
    private JsonElement bargain(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Product product = requireProduct(req, "activity_id");
        long now = Store.now();
        if (product.sourceType != 2 || product.bargainStep <= 0) {
            throw ApiException.badParam("该商品不支持砍价");
        }
        if (!onSale(product, now) || data.leftStock(product, now) <= 0) {
            throw new ApiException(SOLD_OUT, "来晚了，已经抢光了");
        }
        int before = data.currentPrice(product);
        if (before <= product.floorPrice) {
            throw new ApiException(AT_FLOOR_PRICE, "已经是最低价了，快去抢购吧");
        }
        if (!data.bargain(product.id, user.id)) {
            throw new ApiException(BARGAINED, "你已经砍过了，分享给好友帮你砍");
        }
        int after = data.currentPrice(product);
        JsonObject json = productJson(req, product, user, now);
        json.addProperty("result", String.format(Locale.US, "砍掉¥%.2f", (before - after) / 100.0));
        json.addProperty("reduce", String.valueOf(before - after));
        json.addProperty("reduce_toast", after <= product.floorPrice ? "已砍到最低价，快去抢购吧" : "");
        return json;
    }

    private int expectedPrice(ApiRequest req, ProductData.Product product) throws ApiException {
        int expected = req.requireInt("expected_price");
        int price = data.currentPrice(product);
        if (expected <= 0 || expected >= price) {
            throw ApiException.badParam("期望价格须低于当前价格");
        }
        return expected;
    }

    /** Sets a low-price reminder: PriceNoticeMode with its id; one per user and product. */
    private JsonElement setRemind(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Product product = requireProduct(req, "activity_id");
        int expected = expectedPrice(req, product);
        ProductData.Reminder reminder = data.reminder(user.id, product.id);
        if (reminder != null) {
            throw ApiException.badParam("已设置过降价提醒，可在我的提醒中修改");
        }
        reminder = data.addReminder(user.id, product.id, expected, Store.now());
        JsonObject json = new JsonObject();
        json.addProperty("id", reminder.id);
        return json;
    }

    private ProductData.Reminder requireReminder(ApiRequest req, Model.User user) throws ApiException {
        ProductData.Product product = requireProduct(req, "activity_id");
        ProductData.Reminder reminder = data.reminder(user.id, product.id);
        if (reminder == null) {
            throw ApiException.notFound("没有这个降价提醒");
        }
        return reminder;
    }

    private JsonElement updateRemind(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Reminder reminder = requireReminder(req, user);
        reminder.expectedPrice = expectedPrice(req, data.product(reminder.activityId));
        return new JsonPrimitive("修改成功");
    }

    private JsonElement cancelRemind(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        data.removeReminder(requireReminder(req, user));
        return new JsonPrimitive("已取消提醒");
    }

    /** The user's reminders with their products' prices now (Page of RemindMode). */
    private JsonElement remindList(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        return Paging.of(req, 20).page(data.reminders(user.id), r -> r.id, r -> {
            ProductData.Product product = data.product(r.activityId);
            Model.Branch branch = store.branch(product.branchId);
            JsonObject json = new JsonObject();
            json.addProperty("id", r.id);
            json.addProperty("user_id", user.id);
            json.addProperty("activity_id", product.id);
            json.addProperty("item_name", product.itemName);
            json.addProperty("item_pic", req.link(product.itemPic));
            json.addProperty("branch_id", product.branchId);
            json.addProperty("branch_name", branch == null ? "" : branch.name);
            json.addProperty("current_price", data.currentPrice(product));
            json.addProperty("market_price", product.marketPrice);
            json.addProperty("expected_price", r.expectedPrice);
            json.addProperty("activity_status", onSale(product, now) && data.leftStock(product, now) > 0 ? 1 : 2);
            return json;
        });
    }

    // ---- shops -------------------------------------------------------------------------------

    /** The shops where the product can be used (Page of BranchListData), nearest first. */
    private JsonElement branchList(ApiRequest req) throws ApiException {
        ProductData.Product product = requireProduct(req, "activity_id");
        List<Model.Branch> branches = merchantBranches(product);
        branches.sort((a, b) -> Integer.compare(distance(req, a), distance(req, b)));
        return Paging.of(req, 10).page(branches, b -> b.id, b -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", b.id);
            json.addProperty("branch_name", b.name);
            json.addProperty("address", b.address);
            json.addProperty("phone", b.phone == null ? "" : b.phone);
            json.addProperty("star", b.star);
            json.addProperty("article_count", articleCount(b.id));
            json.addProperty("distance", distance(req, b));
            return json;
        });
    }

    /** The user's favourite shops with their products on sale (Page of Favoritebranch). */
    private JsonElement favoriteBranches(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        List<Model.Branch> list = new ArrayList<>();
        for (Model.Branch branch : store.branches()) {
            if (store.isFavorite(user.id, branch)) {
                list.add(branch);
            }
        }
        return Paging.of(req, 20).page(list, b -> b.id, b -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", b.id);
            json.addProperty("name", b.name);
            json.addProperty("branch_head_pic", req.link(b.image));
            json.addProperty("star", String.valueOf(b.star));
            json.addProperty("article_count", articleCount(b.id));
            JsonArray products = new JsonArray();
            for (ProductData.Product product : data.products()) {
                if (product.branchId == b.id && onSale(product, now) && product.forSale) {
                    products.add(productJson(req, product, user, now));
                }
            }
            json.add("activity", products);
            JsonObject share = new JsonObject();
            share.addProperty("title", b.name);
            share.addProperty("desc", b.address);
            share.addProperty("link", req.baseUrl + "shop-detail?id=" + b.id);
            share.addProperty("pic", req.link(b.image));
            json.add("share", share);
            return json;
        });
    }

    // ---- cashier -----------------------------------------------------------------------------

    /**
     * What the cashier shows for buying the product (PrePayment): the price, the coupon applied
     * (user_coupon_id: "0" picks the best one, "-1" none), honey, ways to pay, notes. The user's
     * order still waiting to be paid comes first: its id and a prompt (order_tips), and the
     * preview is of that order. Without activity_id only that order is looked for ({} if none).
     */
    private JsonElement prePayment(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        ProductData.Order unpaid = data.unpaidOrder(user.id, now);
        if (req.param("activity_id") == null && unpaid == null) {
            return new JsonObject();
        }
        ProductData.Product product = unpaid != null ? data.product(unpaid.activityId) : requireProduct(req, "activity_id");
        if (unpaid == null) {
            checkBuyable(product, user, now);
        }
        int price = unpaid != null ? unpaid.amount : data.currentPrice(product);
        List<Model.Coupon> coupons = usableCoupons(user, product, price, now);
        Model.Coupon coupon;
        if (unpaid != null) {
            coupon = null;
            for (Model.Coupon c : store.coupons(user.id)) {
                if (c.id == unpaid.couponId) {
                    coupon = c;
                }
            }
        } else {
            String chosen = req.param("user_coupon_id");
            if (chosen == null || "0".equals(chosen)) {
                coupon = bestCoupon(coupons);
            } else if ("-1".equals(chosen)) {
                coupon = null;
            } else {
                int id = req.requireInt("user_coupon_id");
                coupon = coupons.stream().filter(c -> c.id == id).findFirst().orElse(null);
                if (coupon == null) {
                    throw ApiException.badParam("优惠券不可用");
                }
            }
        }
        int couponValue = unpaid != null ? unpaid.couponDiscount
                : coupon == null ? 0 : Math.min(price, store.couponTemplate(coupon.templateId).couponValue);
        int amount = price - couponValue;
        Model.Branch branch = store.branch(product.branchId);
        ProductData.Category category = data.category(product.categoryId);

        JsonObject json = new JsonObject();
        json.addProperty("activity_id", String.valueOf(product.id));
        json.addProperty("activity_source_type", product.sourceType);
        json.addProperty("item_id", String.valueOf(product.id));
        json.addProperty("item_name", product.itemName);
        json.addProperty("branch_id", String.valueOf(product.branchId));
        json.addProperty("branch_name", branch == null ? "" : branch.name);
        JsonArray catNames = new JsonArray();
        if (category != null) {
            catNames.add(category.name);
        }
        json.add("cat_names", catNames);
        json.add("special_tips", req.links(product.specialTips));
        json.addProperty("tips", product.tips);
        json.addProperty("total_amount", price);
        json.addProperty("amount", amount);
        JsonObject discount = new JsonObject();
        discount.addProperty("coupon_limit", unpaid != null);
        discount.addProperty("user_coupon_id", coupon == null ? 0 : coupon.id);
        discount.addProperty("discount_price", couponValue);
        discount.addProperty("coupon_count", coupons.size());
        if (coupon != null) {
            Model.CouponTemplate template = store.couponTemplate(coupon.templateId);
            discount.addProperty("coupon_type", template.couponType);
            discount.addProperty("coupon_title", template.title);
        } else {
            discount.addProperty("coupon_title", coupons.isEmpty() ? "无可用优惠券" : "不使用优惠券");
        }
        json.add("coupon_discount", discount);
        int honeyFen = unpaid != null ? unpaid.honeyDiscount : honeyDiscount(user, amount);
        if (user.points > 0 || honeyFen > 0) {
            JsonObject honey = new JsonObject();
            honey.addProperty("usable_honey", user.points);
            honey.addProperty("honey_limit", false);
            honey.addProperty("optional", unpaid == null);
            honey.addProperty("deducted", unpaid != null && honeyFen > 0);
            honey.addProperty("dec_amount", honeyFen);
            honey.addProperty("honey_spend", honeyFen / data.seed().honey.fenPerHoney);
            honey.addProperty("message", "");
            json.add("honey_deduction", honey);
        }
        json.addProperty("final_amount", amount - honeyFen);
        json.add("pay_channels", req.links(data.seed().payChannels));
        if (unpaid != null) {
            json.addProperty("order_id", String.valueOf(unpaid.id));
            json.addProperty("order_tips", "你有一笔「" + product.itemName + "」的订单还未支付，是否继续支付？");
            json.addProperty("order_left_time", Math.max(0, unpaid.createdAt + ProductData.PAY_SECONDS - now));
        } else {
            json.addProperty("order_left_time", ProductData.PAY_SECONDS);
        }
        return json;
    }

    private void checkBuyable(ProductData.Product product, Model.User user, long now) throws ApiException {
        for (ProductData.Order order : data.orders(user.id, now)) {
            if (order.activityId == product.id && order.refundAt > 0 && now < order.refundAt + REORDER_HOURS * 3600L) {
                throw ApiException.badParam("退款后" + REORDER_HOURS + "小时内不能再次购买这个套餐");
            }
        }
        if (product.onlineStatus != 1 || (product.endTime != 0 && now >= product.endTime)) {
            throw ApiException.badParam("商品已下架");
        }
        if (product.startTime != 0 && now < product.startTime) {
            throw ApiException.badParam("活动尚未开始");
        }
        if (data.leftStock(product, now) <= 0) {
            throw new ApiException(SOLD_OUT, "来晚了，已经抢光了");
        }
    }

    /**
     * Places the order (or takes up the user's unpaid one, order_id) and starts paying it with the
     * channel: Payment with the channel's sign data. An order with nothing left to pay is paid at
     * once (need_pay false).
     */
    private JsonElement pay(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        String channel = req.require("pay_channel_id");
        boolean known = false;
        for (JsonElement c : data.seed().payChannels) {
            known |= channel.equals(c.getAsJsonObject().get("id").getAsString());
        }
        if (!known) {
            throw ApiException.badParam("不支持的支付方式");
        }
        ProductData.Order order;
        if (req.param("order_id") != null) {
            order = requireOrder(req, user);
            if (order.status != ProductData.UNPAID) {
                throw ApiException.badParam(order.status == ProductData.CANCELLED ? "订单已超时取消，请重新下单" : "订单已支付");
            }
        } else {
            ProductData.Product product = requireProduct(req, "activity_id");
            if (data.unpaidOrder(user.id, now) != null) {
                throw ApiException.badParam("你有未支付的订单，请先支付或取消");
            }
            checkBuyable(product, user, now);
            int price = data.currentPrice(product);
            Model.Coupon coupon = null;
            if (req.param("user_coupon_id") != null && !"0".equals(req.param("user_coupon_id"))) {
                int id = req.requireInt("user_coupon_id");
                coupon = usableCoupons(user, product, price, now).stream().filter(c -> c.id == id).findFirst().orElse(null);
                if (coupon == null) {
                    throw ApiException.badParam("优惠券不可用");
                }
            }
            int couponValue = coupon == null ? 0 : Math.min(price, store.couponTemplate(coupon.templateId).couponValue);
            int honeyFen = 0;
            if (req.param("honey_spend") != null) {
                int spend = req.requireInt("honey_spend");
                if (spend < 0 || spend > user.points) {
                    throw ApiException.badParam("蜂蜜不足");
                }
                honeyFen = Math.min(spend * data.seed().honey.fenPerHoney, honeyDiscount(user, price - couponValue));
            }
            order = data.addOrder(user.id, product, price, now);
            order.couponId = coupon == null ? 0 : coupon.id;
            order.couponDiscount = couponValue;
            order.honeySpend = honeyFen / data.seed().honey.fenPerHoney;
            order.honeyDiscount = honeyFen;
        }
        order.payAttempts++;
        order.payChannel = channel;
        order.tradeNo = String.format(Locale.US, "MSF%d%02d", order.id, order.payAttempts);
        ProductData.Product product = data.product(order.activityId);
        Model.Branch branch = store.branch(product.branchId);
        boolean needPay = order.payAmount() > 0;
        if (!needPay) {
            settle(order, now);
        }
        JsonObject json = new JsonObject();
        json.addProperty("order_id", String.valueOf(order.id));
        json.addProperty("trade_no", order.tradeNo);
        json.addProperty("need_pay", needPay);
        json.addProperty("amount", order.payAmount());
        json.addProperty("saved_amount", order.couponDiscount + order.honeyDiscount);
        json.addProperty("book_tel", branch == null ? "" : branch.phone);
        json.addProperty("result", needPay ? "待支付" : "支付成功");
        json.addProperty("pay_sign_data", needPay ? signData(order, product) : "");
        return json;
    }

    /** What the channel's SDK takes to pay the order: WeChat's request fields, or Alipay's order string. */
    private String signData(ProductData.Order order, ProductData.Product product) {
        ProductData.Pay pay = data.seed().pay;
        String nonce = Integer.toHexString((order.tradeNo + product.id).hashCode());
        if ("1".equals(order.payChannel)) {
            JsonObject json = new JsonObject();
            json.addProperty("appid", pay.wechatAppId);
            json.addProperty("partnerid", pay.wechatPartnerId);
            // The prepay id here is made up from the trade number. With WeChat Pay, the prepay id
            // is issued by WeChat's own unified-order call, and the SDK sends it back to WeChat.
            json.addProperty("prepayid", "wx" + order.tradeNo);
            json.addProperty("noncestr", nonce);
            json.addProperty("package", "Sign=WXPay");
            json.addProperty("timestamp", String.valueOf(Store.now()));
            // The sign here is the hex of a Java String hashCode over the app id, trade number and
            // nonce. WeChat Pay instead expects an MD5 or HMAC-SHA256 digest of the sorted request
            // fields keyed with the merchant's API key, so the real SDK would not accept this.
            json.addProperty("sign", Integer.toHexString((pay.wechatAppId + order.tradeNo + nonce).hashCode()).toUpperCase(Locale.ROOT));
            return json.toString();
        }
        String biz = String.format(Locale.US, "{\"out_trade_no\":\"%s\",\"total_amount\":\"%.2f\",\"subject\":\"%s\"}",
                order.tradeNo, order.payAmount() / 100.0, product.itemName);
        // The order string here has no sign_type, timestamp or version, and its sign is the hex
        // hashCode of biz_content alone. Alipay instead requires an RSA2 signature, made with the
        // merchant's private key over all the sorted parameters.
        return "app_id=" + pay.alipayAppId + "&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + java.net.URLEncoder.encode(biz, java.nio.charset.StandardCharsets.UTF_8)
                + "&sign=" + Integer.toHexString(biz.hashCode());
    }

    /** Marks the order paid and takes its coupon and honey. */
    void settle(ProductData.Order order, long now) {
        data.markPaid(order, now);
        Model.User user = store.user(order.userId);
        if (user != null && order.honeySpend > 0) {
            store.addPoints(user, -order.honeySpend);
        }
        if (order.couponId != 0) {
            synchronized (store) {
                for (Model.Coupon coupon : store.coupons(order.userId)) {
                    if (coupon.id == order.couponId) {
                        coupon.usedAt = now;
                    }
                }
            }
        }
    }

    /** How the payment of the order went: PaymentResult once paid; an error while it is not. */
    private JsonElement payResult(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireOrder(req, user);
        if (req.param("trade_no") != null && !req.param("trade_no").equals(order.tradeNo)) {
            throw ApiException.notFound("支付流水不存在");
        }
        if (order.status == ProductData.UNPAID) {
            throw new ApiException(NOT_PAID, "订单尚未支付");
        }
        if (order.status == ProductData.CANCELLED) {
            throw new ApiException(NOT_PAID, "订单已取消");
        }
        ProductData.Product product = data.product(order.activityId);
        Model.Branch branch = store.branch(product.branchId);
        ProductData.Category category = data.category(product.categoryId);
        JsonObject json = new JsonObject();
        json.addProperty("order_id", String.valueOf(order.id));
        json.addProperty("amount", order.payAmount());
        json.addProperty("saved_amount", String.valueOf(order.couponDiscount + order.honeyDiscount));
        json.addProperty("book_tel", branch == null ? "" : branch.phone);
        json.addProperty("honey_limit", false);
        JsonArray catNames = new JsonArray();
        if (category != null) {
            catNames.add(category.name);
        }
        json.add("cat_names", catNames);
        json.addProperty("result", "支付成功");
        return json;
    }

    /** Cancels the user's unpaid order: Result. */
    private JsonElement cancel(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireOrder(req, user);
        if (order.status != ProductData.UNPAID) {
            throw ApiException.badParam("只能取消未支付的订单");
        }
        order.status = ProductData.CANCELLED;
        return result("订单已取消");
    }

    private static JsonObject result(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("result", text);
        return json;
    }

    // ---- orders ------------------------------------------------------------------------------

    /**
     * The user's orders, newest first, by filter_type: 0 all, 1 to use, 5 used with the note still to
     * publish (the notes tab, and the orders a note being published can be bound to), 3 refunds. The
     * page also counts the ones to use and the notes to publish. An order's article_status comes from
     * the note bound to it: 2 written (shown or in review), 4 taken down (to be unbound first).
     */
    private JsonElement orderList(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        int filter = req.intParam("filter_type", 0);
        List<ProductData.Order> all = data.orders(user.id, now);
        Map<Long, Model.Article> notes = new HashMap<>();
        for (Model.Article article : store.articles()) {
            if (article.orderId != 0 && article.userId == user.id) {
                notes.put(article.orderId, article);
            }
        }
        List<ProductData.Order> list = new ArrayList<>();
        int notUsed = 0;
        int noArticle = 0;
        for (ProductData.Order order : all) {
            int articleStatus = articleStatus(order, notes.get(order.id));
            boolean toPublish = order.status == ProductData.USED && (articleStatus == 1 || articleStatus == 4);
            notUsed += order.status == ProductData.PAID ? 1 : 0;
            noArticle += toPublish ? 1 : 0;
            if (filter == 0 || (filter == 1 && order.status == ProductData.PAID) || (filter == 5 && toPublish)
                    || (filter == 3 && (order.status == ProductData.REFUNDED || order.status == ProductData.REFUNDING))) {
                list.add(order);
            }
        }
        JsonObject page = Paging.of(req, 10).page(list, o -> o.id, o -> {
            ProductData.Product product = data.product(o.activityId);
            Model.Branch branch = store.branch(product.branchId);
            JsonObject json = new JsonObject();
            json.addProperty("id", o.id);
            json.addProperty("status", o.status);
            json.addProperty("activity_id", o.activityId);
            json.addProperty("item_id", o.activityId);
            json.addProperty("item_name", product.itemName);
            json.addProperty("item_pic", req.link(product.itemPic));
            json.addProperty("amount", o.payAmount());
            json.addProperty("source_type", product.sourceType);
            json.addProperty("branch_name", branch == null ? "" : branch.name);
            json.addProperty("expire_time", o.expireTime);
            json.addProperty("redeem_time", o.redeemTime);
            Model.Article note = notes.get(o.id);
            json.addProperty("article_id", note != null ? note.id : o.articleId);
            json.addProperty("article_status", articleStatus(o, note));
            return json;
        });
        page.addProperty("count_not_used", notUsed);
        page.addProperty("count_no_article", noArticle);
        return page;
    }

    /** The order's note state: 2 a note is written, 4 its note was taken down; else the order's own. */
    private static int articleStatus(ProductData.Order order, Model.Article note) {
        if (note == null) {
            return order.articleStatus;
        }
        return note.status == 5 ? 4 : 2;
    }

    /** One order with its shop, redeem code, terms and refund progress (OrderDetailEntity). */
    private JsonElement orderDetail(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireOrder(req, user);
        ProductData.Product product = data.product(order.activityId);
        Model.Branch branch = store.branch(product.branchId);
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("order_no", String.format(Locale.US, "MSF%012d", order.id));
        json.addProperty("trade_no", order.tradeNo);
        json.addProperty("status", order.status);
        json.addProperty("user_id", order.userId);
        json.addProperty("activity_id", order.activityId);
        json.addProperty("item_id", order.activityId);
        json.addProperty("item_name", product.itemName);
        json.addProperty("item_pic", req.link(product.itemPic));
        json.addProperty("amount", order.payAmount());
        json.addProperty("source_type", product.sourceType);
        json.addProperty("branch_id", product.branchId);
        json.addProperty("branch_name", branch == null ? "" : branch.name);
        if (branch != null) {
            json.add("branch", branchJson(req, branch, user));
        }
        List<Model.Branch> branches = merchantBranches(product);
        json.addProperty("branch_num", branches.size() > 1 ? branches.size() - 1 : 0);
        json.addProperty("created_at", order.createdAt);
        json.addProperty("expire_time", order.expireTime);
        json.addProperty("redeem_time", order.redeemTime);
        boolean usable = order.status == ProductData.PAID;
        json.addProperty("redeem_number", usable ? order.redeemNumber : "");
        json.addProperty("bar_code", usable ? order.redeemNumber : "");
        json.addProperty("redeem_number_remark", "到店向商家出示券码，或扫商家的二维码使用");
        json.addProperty("article_id", order.articleId);
        json.addProperty("article_status", order.articleStatus);
        json.addProperty("description", product.description);
        json.addProperty("tips", product.tips);
        json.add("special_tips", req.links(product.specialTips));
        json.add("menus", product.menus.deepCopy());
        // refund: type 1 refundable at any time; status -1 not asked for yet
        json.addProperty("refund_type", order.freeMealId == 0 && order.payAmount() > 0 ? 1 : 0);
        json.addProperty("refund_status", order.refundAt == 0 ? -1 : order.status == ProductData.REFUNDED ? 2 : 1);
        json.addProperty("refund_reorder_hour", REORDER_HOURS);
        JsonArray process = new JsonArray();
        if (order.refundAt > 0) {
            JsonObject asked = new JsonObject();
            asked.addProperty("title", "提交退款申请");
            asked.addProperty("detail", reasonText(order.refundReasonId) + (order.refundRemark == null ? "" : "：" + order.refundRemark));
            asked.addProperty("process_time", order.refundAt);
            process.add(asked);
            JsonObject handling = new JsonObject();
            handling.addProperty("title", order.status == ProductData.REFUNDED ? "退款成功" : "退款处理中");
            handling.addProperty("detail", String.format(Locale.US, "¥%.2f 将原路退回，预计1-3个工作日到账", order.payAmount() / 100.0));
            handling.addProperty("process_time", order.refundAt);
            process.add(handling);
        }
        json.add("refund_process", process);
        json.addProperty("trade_tips", "订单快照是下单时商品信息的记录，仅作为交易凭证");
        JsonArray info = new JsonArray();
        info.add(infoItem("订单号", String.format(Locale.US, "MSF%012d", order.id), true));
        info.add(infoItem("下单时间", FULL_TIME.format(Instant.ofEpochSecond(order.createdAt).atZone(Store.CHINA)), false));
        info.add(infoItem("实付金额", String.format(Locale.US, "¥%.2f", order.payAmount() / 100.0), false));
        json.add("order_info", info);
        return json;
    }

    private static JsonObject infoItem(String name, String text, boolean canCopy) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("text", text);
        json.addProperty("can_copy", canCopy);
        return json;
    }

    private String reasonText(int reasonId) {
        for (JsonElement reason : data.seed().refundReasons) {
            if (reason.getAsJsonObject().get("id").getAsInt() == reasonId) {
                return reason.getAsJsonObject().get("reason").getAsString();
            }
        }
        return "";
    }

    /** What a refund of the paid order gives back and the reasons to choose from (OrderRefundEntity). */
    private JsonElement refundInfo(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireRefundable(req, user);
        JsonObject json = new JsonObject();
        json.addProperty("amount", order.payAmount());
        json.add("refund_reasons", data.seed().refundReasons.deepCopy());
        return json;
    }

    private ProductData.Order requireRefundable(ApiRequest req, Model.User user) throws ApiException {
        ProductData.Order order = requireOrder(req, user);
        if (order.status != ProductData.PAID || order.freeMealId != 0 || order.payAmount() == 0) {
            throw ApiException.badParam(order.status == ProductData.REFUNDING ? "退款申请已提交" : "该订单不能退款");
        }
        return order;
    }

    /** Asks for a refund of the paid order with a reason (and a note, orther_reason). */
    private JsonElement refund(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireRefundable(req, user);
        int reasonId = req.requireInt("refund_reason_id");
        if (reasonText(reasonId).isEmpty()) {
            throw ApiException.badParam("请选择退款理由");
        }
        String remark = req.param("orther_reason");
        if (remark != null && remark.length() > MAX_REFUND_REMARK) {
            throw ApiException.badParam("补充说明不能超过" + MAX_REFUND_REMARK + "字");
        }
        order.refundReasonId = reasonId;
        order.refundRemark = remark;
        order.refundAt = Store.now();
        order.status = ProductData.REFUNDING;
        return new JsonPrimitive("退款申请已提交");
    }

    /**
     * Redeems the paid order at its shop: redeem_type 1 with the shop's four-digit code, 2 with
     * what the shop's QR code holds (a link's last path or the text itself). Result, with the
     * success dialog's message, source_type, honey_limit and honey_rule_url.
     */
    private JsonElement redeem(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireOrder(req, user);
        int type = req.requireInt("redeem_type");
        String code = req.require("code");
        if (order.status == ProductData.USED) {
            throw ApiException.badParam("订单已使用");
        }
        if (order.status != ProductData.PAID) {
            throw ApiException.badParam("订单不可使用");
        }
        ProductData.Product product = data.product(order.activityId);
        boolean matched = false;
        for (Model.Branch branch : merchantBranches(product)) {
            ProductData.BranchCode shop = data.branchCode(branch.id);
            if (shop != null && ((type == 1 && shop.code.equals(code)) || (type == 2 && shop.qr.equals(code)))) {
                matched = true;
            }
        }
        if (type != 1 && type != 2) {
            throw ApiException.badParam("参数 redeem_type 无效");
        }
        if (!matched) {
            throw ApiException.badParam(type == 1 ? "店码错误，请向商家确认" : "无效的商家二维码");
        }
        order.status = ProductData.USED;
        order.redeemTime = Store.now();
        // the success dialog's fields: its message (HTML), the product's kind, and whether the
        // honey taken off the order was held to the cap of the honey rules
        JsonObject json = result("核销成功，祝你用餐愉快");
        json.addProperty("message", "核销成功，祝你用餐愉快" + (order.honeyDiscount > 0
                ? String.format(Locale.US, "<br/>本单蜂蜜抵扣¥%.2f", order.honeyDiscount / 100.0) : ""));
        json.addProperty("source_type", product.sourceType);
        json.addProperty("honey_limit", order.honeyDiscount > 0
                && order.honeyDiscount >= order.amount * data.seed().honey.maxPercent / 100);
        json.addProperty("honey_rule_url", req.link("{base}honey-note"));
        return json;
    }

    /** The honey rules of the seed, as the page the redeem's success dialog links to. */
    private Router.Page honeyNote(ApiRequest req) {
        ProductData.Honey honey = data.seed().honey;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>蜂蜜抵扣规则</title></head><body>"
                + "<h3>蜂蜜抵扣规则</h3><ul>"
                + String.format(Locale.US, "<li>1 蜂蜜抵扣 ¥%.2f</li>", honey.fenPerHoney / 100.0)
                + String.format(Locale.US, "<li>每单最多抵扣订单金额的 %d%%</li>", honey.maxPercent)
                + "</ul></body></html>";
        return new Router.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- free meals --------------------------------------------------------------------------

    private ProductData.FreeMeal requireFreeMeal(ApiRequest req, String param) throws ApiException {
        ProductData.FreeMeal meal = data.freeMeal(req.requireLong(param));
        if (meal == null) {
            throw ApiException.notFound("霸王餐活动不存在");
        }
        return meal;
    }

    /** The free meal's product with the draw's state for the viewer (ProductDetail). */
    private JsonObject freeActivityJson(ApiRequest req, ProductData.FreeMeal meal, Model.User viewer, long now) {
        ProductData.Product product = data.product(meal.productId);
        JsonObject json = detailJson(req, product, viewer, now);
        json.addProperty("id", meal.id);
        json.addProperty("af_id", meal.id);
        json.addProperty("is_free", viewer == null || store.levelOf(viewer) >= meal.levelId);
        json.addProperty("stock", meal.freeCount);
        json.addProperty("start_time", meal.startTime);
        json.addProperty("end_time", meal.endTime);
        json.addProperty("publicity_time", meal.publicityTime);
        json.addProperty("publicity_status", now >= meal.publicityTime ? 1 : 0);
        json.addProperty("user_num", meal.entrants.size());
        json.addProperty("entry_honey", meal.entryHoney);
        json.addProperty("level_id", meal.levelId);
        json.addProperty("is_entered", viewer != null && meal.entrants.contains(viewer.id));
        json.addProperty("price_tips", "免费吃 · 价值" + String.format(Locale.US, "¥%.2f", product.marketPrice / 100.0));
        ProductData.Order order = viewer == null ? null : data.prizeOrder(meal, viewer.id);
        json.addProperty("order_id", order == null ? 0 : (int) order.id);
        json.addProperty("order_status", order == null ? 0 : data.order(order.id, now).status);
        json.addProperty("redeem_time", order == null ? 0 : order.redeemTime);
        json.addProperty("expire_time", order == null ? meal.endTime : order.expireTime);
        json.addProperty("article_status", order == null ? 0 : order.articleStatus);
        json.addProperty("article_id", order == null ? 0 : (int) order.articleId);
        return json;
    }

    private JsonObject userJson(ApiRequest req, long userId) {
        Model.User user = store.user(userId);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", userId);
        json.addProperty("user_nickname", user == null ? "" : user.nickname);
        json.addProperty("user_avatar", user == null ? "" : req.link(user.avatar));
        json.addProperty("quality_user", user == null ? 0 : user.qualityUser);
        return json;
    }

    /** A free meal (ProductFreeModel): its product, shop, winners once drawn, the viewer's prize order. */
    private JsonObject freeJson(ApiRequest req, ProductData.FreeMeal meal, Model.User viewer, long now) {
        data.draw(meal, now);
        ProductData.Product product = data.product(meal.productId);
        JsonObject json = new JsonObject();
        json.add("activity", freeActivityJson(req, meal, viewer, now));
        Model.Branch branch = store.branch(product.branchId);
        if (branch != null) {
            json.add("branch", branchJson(req, branch, viewer));
        }
        JsonArray winners = new JsonArray();
        if (now >= meal.publicityTime) {
            for (Long userId : meal.winners) {
                winners.add(userJson(req, userId));
            }
        }
        json.add("winner", winners);
        json.add("winners", winners);
        json.addProperty("itemType", now < meal.endTime ? 0 : 1);
        // the viewer's part in the draw: the prize order once won (zeros before)
        ProductData.Order order = viewer == null ? null : data.prizeOrder(meal, viewer.id);
        JsonObject o = new JsonObject();
        o.addProperty("order_id", order == null ? 0 : order.id);
        o.addProperty("order_status", order == null ? 0 : data.order(order.id, now).status);
        o.addProperty("publicity_status", now >= meal.publicityTime ? 1 : 0);
        o.addProperty("redeem_time", order == null ? 0 : order.redeemTime);
        o.addProperty("expire_time", order == null ? 0 : order.expireTime);
        o.addProperty("article_id", order == null ? 0 : order.articleId);
        o.addProperty("article_status", order == null ? 0 : order.articleStatus);
        o.addProperty("media_type", 1);
        json.add("order", o);
        json.addProperty("price_tips", "免费吃 · 名额" + meal.freeCount + "个");
        json.add("share", freeShare(req, meal));
        return json;
    }

    private JsonObject freeShare(ApiRequest req, ProductData.FreeMeal meal) {
        JsonObject share = req.links(data.seed().free.share).getAsJsonObject();
        if (meal != null) {
            ProductData.Product product = data.product(meal.productId);
            share.addProperty("title", "免费吃「" + product.itemName + "」");
            share.addProperty("link", req.baseUrl + "free-detail?id=" + meal.id);
            share.addProperty("pic", req.link(product.itemPic));
        }
        return share;
    }

    /**
     * Free meals (FreePage of ProductFreeModel): open ones first, then past draws; the page carries
     * the banners, recent winners, entrant count and the share of the list.
     */
    private JsonElement freeList(ApiRequest req) throws ApiException {
        Model.User viewer = req.user();
        long now = Store.now();
        List<ProductData.FreeMeal> meals = data.freeMeals();
        meals.sort((a, b) -> {
            boolean openA = now < a.endTime;
            boolean openB = now < b.endTime;
            return openA != openB ? (openA ? -1 : 1) : Long.compare(b.endTime, a.endTime);
        });
        JsonObject page = Paging.of(req, 20).page(meals, m -> m.id, m -> freeJson(req, m, viewer, now));
        ProductData.FreeSeed free = data.seed().free;
        page.addProperty("top_banner", req.link(free.topBanner));
        page.add("top_scroll_banner", req.links(free.topScrollBanner));
        page.addProperty("bg_color", free.bgColor);
        page.add("share", freeShare(req, null));
        JsonArray winners = new JsonArray();
        JsonObject national = new JsonObject();
        JsonArray users = new JsonArray();
        int entrants = 0;
        for (ProductData.FreeMeal meal : meals) {
            entrants += meal.entrants.size();
            if (now >= meal.publicityTime) {
                for (Long userId : meal.winners) {
                    JsonObject winner = new JsonObject();
                    Model.User user = store.user(userId);
                    winner.addProperty("user_id", String.valueOf(userId));
                    winner.addProperty("user_avatar", user == null ? "" : req.link(user.avatar));
                    winner.addProperty("show_text", (user == null ? "" : user.nickname) + " 免费吃到了「" + data.product(meal.productId).itemName + "」");
                    winners.add(winner);
                }
            }
            for (Long userId : meal.entrants) {
                if (users.size() < 5) {
                    users.add(userJson(req, userId));
                }
            }
        }
        national.addProperty("num", entrants);
        national.add("users", users);
        page.add("winner_list", winners);
        page.add("national_entry", national);
        page.add("wait_article_orders", new JsonArray());
        return page;
    }

    private JsonElement freeDetail(ApiRequest req) throws ApiException {
        ProductData.FreeMeal meal = requireFreeMeal(req, "id");
        return freeJson(req, meal, req.user(), Store.now());
    }

    /**
     * Enters the user for the draw (af_id), or takes the entry back, only while it is open. A user
     * below the draw's level enters by paying its entry honey (pay_entry=1), paid back on leaving.
     */
    private JsonElement toggleFree(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.FreeMeal meal = requireFreeMeal(req, "af_id");
        long now = Store.now();
        if (now < meal.startTime) {
            throw ApiException.badParam("报名尚未开始");
        }
        if (now >= meal.endTime) {
            throw ApiException.badParam("报名已结束");
        }
        boolean entering = !meal.entrants.contains(user.id);
        boolean paying = entering && store.levelOf(user) < meal.levelId;
        if (paying && !"1".equals(req.param("pay_entry"))) {
            throw ApiException.badParam("等级达到Lv" + meal.levelId + "才能免费报名");
        }
        if (paying && user.points < meal.entryHoney) {
            throw ApiException.badParam("蜂蜜不足，报名需要" + meal.entryHoney + "蜂蜜");
        }
        boolean paidBack = !entering && meal.paidEntrants.contains(user.id);
        boolean entered = data.toggleEntry(meal, user.id, paying);
        if (paying) {
            store.addPoints(user, -meal.entryHoney);
        } else if (paidBack) {
            store.addPoints(user, meal.entryHoney);
        }
        JsonObject json = new JsonObject();
        json.addProperty("is_entered", entered);
        return json;
    }

    /** The free meals the user entered, newest first; list_type 1 only the ones won (Page of ProductDetail). */
    private JsonElement myFreeMeals(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        boolean wonOnly = req.intParam("list_type", 0) == 1;
        List<ProductData.FreeMeal> list = new ArrayList<>();
        for (ProductData.FreeMeal meal : data.freeMeals()) {
            data.draw(meal, now);
            if (meal.entrants.contains(user.id) && (!wonOnly || data.prizeOrder(meal, user.id) != null)) {
                list.add(meal);
            }
        }
        list.sort((a, b) -> Long.compare(b.endTime, a.endTime));
        return Paging.of(req, 20).page(list, m -> m.id, m -> freeActivityJson(req, m, user, now));
    }

    /** The redeem number and QR code of the user's prize order (RedeemNumberModel). */
    private JsonElement redeemNumber(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.Order order = requireOrder(req, user);
        boolean usable = order.status == ProductData.PAID;
        JsonObject json = new JsonObject();
        json.addProperty("order_id", String.valueOf(order.id));
        json.addProperty("redeem_number", usable ? order.redeemNumber : "");
        json.addProperty("qr_code_pic", usable ? req.baseUrl + "common/qrcode/image?content=" + order.redeemNumber : "");
        json.addProperty("rn_show", usable);
        return json;
    }

    // ---- friends boost -----------------------------------------------------------------------

    private ProductData.BoostAct requireAct(ApiRequest req) throws ApiException {
        ProductData.BoostAct act = data.boostAct(req.requireLong("act_id"));
        if (act == null) {
            throw ApiException.notFound("助力活动不存在");
        }
        return act;
    }

    /** 0 not started, 1 going, 3 succeeded, 4 failed (time over). */
    private static int groupStatus(ProductData.BoostGroup group, long now) {
        if (group == null) {
            return 0;
        }
        if (group.successTime > 0) {
            return 3;
        }
        return now < group.endTime ? 1 : 4;
    }

    /** An act, or a user's group of it (FriendsBoostModel). */
    private JsonObject boostJson(ApiRequest req, ProductData.BoostAct act, ProductData.BoostGroup group, Model.User viewer, long now) {
        ProductData.BoostSeed boost = data.seed().boost;
        JsonObject json = new JsonObject();
        json.addProperty("act_id", act.id);
        json.addProperty("act_name", act.name);
        json.addProperty("act_type", act.type);
        json.addProperty("act_start_time", act.startTime);
        json.addProperty("act_end_time", act.endTime);
        json.addProperty("act_status", now < act.endTime ? 1 : 2);
        json.addProperty("act_left_stock", Math.max(0, act.stock - data.boostWinners(act.id)));
        JsonObject biz = req.links(act.bizInfo).getAsJsonObject();
        json.addProperty("act_biz_id", biz.has("id") ? biz.get("id").getAsLong() : 0);
        json.add("act_biz_info", biz);
        json.add("fail_prize_info", req.links(act.failPrize));
        json.addProperty("fail_prize_id", act.failPrize.has("id") ? act.failPrize.get("id").getAsLong() : 0);
        json.addProperty("group_size", act.groupSize);
        JsonArray rules = new JsonArray();
        act.rules.forEach(rules::add);
        json.add("rules", rules);
        json.add("bg_ad", req.links(boost.bgAd));
        json.addProperty("bg_color", boost.bgColor);
        int status = groupStatus(group, now);
        json.addProperty("group_status", status);
        JsonArray supporters = new JsonArray();
        if (group != null) {
            json.addProperty("group_id", group.id);
            json.addProperty("group_user_id", group.userId);
            json.addProperty("group_start_time", group.startTime);
            json.addProperty("group_end_time", group.endTime);
            json.addProperty("group_success_time", group.successTime);
            json.addProperty("group_current_size", group.supporters.size());
            json.addProperty("is_own", viewer != null && viewer.id == group.userId);
            json.addProperty("supported", viewer != null && group.supporters.contains(viewer.id));
            for (Long userId : group.supporters) {
                Model.User user = store.user(userId);
                JsonObject item = userJson(req, userId);
                item.addProperty("level_id", user == null ? 0 : store.levelOf(user));
                supporters.add(item);
            }
        } else {
            json.addProperty("group_current_size", 0);
        }
        // only the users who helped: the app makes the places still to fill blank itself
        json.add("group_support_users", supporters);
        JsonArray pops = new JsonArray();
        if (status == 3) {
            JsonObject pop = new JsonObject();
            pop.addProperty("title", "助力成功");
            pop.addProperty("content", act.successText);
            pop.addProperty("suc_btn_txt", biz.has("suc_btn_txt") ? biz.get("suc_btn_txt").getAsString() : "");
            pops.add(pop);
        }
        json.add("pop_list", pops);
        JsonObject share = new JsonObject();
        share.addProperty("title", "帮我助力一下，一起免费吃「" + (biz.has("title") ? biz.get("title").getAsString() : act.name) + "」");
        share.addProperty("desc", act.name);
        share.addProperty("link", req.baseUrl + "boost?act_id=" + act.id + (group == null ? "" : "&group_id=" + group.id));
        share.addProperty("pic", biz.has("pic") ? biz.get("pic").getAsString() : "");
        json.add("share", share);
        return json;
    }

    /** The user's group of the act that is still going, or null. */
    private ProductData.BoostGroup goingGroup(long userId, long actId, long now) {
        for (ProductData.BoostGroup group : data.boostGroups(userId)) {
            if (group.actId == actId && groupStatus(group, now) == 1) {
                return group;
            }
        }
        return null;
    }

    /** Acts the user can start now: open, with reward left and no group of theirs going. */
    private List<ProductData.BoostAct> startable(Model.User viewer, long now) {
        List<ProductData.BoostAct> list = new ArrayList<>();
        for (ProductData.BoostAct act : data.boostActs()) {
            if (act.startTime <= now && now < act.endTime && act.stock > data.boostWinners(act.id)
                    && (viewer == null || goingGroup(viewer.id, act.id, now) == null)) {
                list.add(act);
            }
        }
        return list;
    }

    /** The boost page: background, the user's groups going and the acts to start (FriendsBoostListInitData). */
    private JsonElement boostInit(ApiRequest req) throws ApiException {
        Model.User viewer = req.user();
        long now = Store.now();
        ProductData.BoostSeed boost = data.seed().boost;
        JsonObject json = new JsonObject();
        json.add("bg_ad", req.links(boost.bgAd));
        json.addProperty("bg_color", boost.bgColor);
        JsonArray going = new JsonArray();
        if (viewer != null) {
            for (ProductData.BoostGroup group : data.boostGroups(viewer.id)) {
                if (groupStatus(group, now) == 1) {
                    going.add(boostJson(req, data.boostAct(group.actId), group, viewer, now));
                }
            }
        }
        json.add("supporting_list", going);
        JsonArray more = new JsonArray();
        for (ProductData.BoostAct act : startable(viewer, now)) {
            more.add(boostJson(req, act, null, viewer, now));
        }
        json.add("more_list", more);
        return json;
    }

    /** list_type 1: the user's ended groups; 2: the acts to start (Page of FriendsBoostModel). */
    private JsonElement boostList(ApiRequest req) throws ApiException {
        Model.User viewer = req.user();
        long now = Store.now();
        int listType = req.intParam("list_type", 1);
        Paging paging = Paging.of(req, 10);
        if (listType == 2) {
            return paging.page(startable(viewer, now), a -> a.id, a -> boostJson(req, a, null, viewer, now));
        }
        if (listType != 1) {
            throw ApiException.badParam("参数 list_type 无效");
        }
        List<ProductData.BoostGroup> ended = new ArrayList<>();
        if (viewer != null) {
            for (ProductData.BoostGroup group : data.boostGroups(viewer.id)) {
                if (groupStatus(group, now) >= 3) {
                    ended.add(group);
                }
            }
        }
        return paging.page(ended, g -> g.id, g -> boostJson(req, data.boostAct(g.actId), g, viewer, now));
    }

    /** The user's boost records, succeeded or failed, with the page's background (PreFriendsBoostPage). */
    private JsonElement boostRecords(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long now = Store.now();
        List<ProductData.BoostGroup> records = new ArrayList<>();
        for (ProductData.BoostGroup group : data.boostGroups(user.id)) {
            if (groupStatus(group, now) >= 3) {
                records.add(group);
            }
        }
        JsonObject page = Paging.of(req, 10).page(records, g -> g.id, g -> boostJson(req, data.boostAct(g.actId), g, user, now));
        page.add("bg_ad", req.links(data.seed().boost.bgAd));
        page.addProperty("bgColor", data.seed().boost.bgColor);
        return page;
    }

    /** An act (act_id), or one group of it (group_id, anyone's) as the viewer sees it. */
    private JsonElement boostDetail(ApiRequest req) throws ApiException {
        ProductData.BoostAct act = requireAct(req);
        Model.User viewer = req.user();
        long now = Store.now();
        ProductData.BoostGroup group = null;
        if (req.param("group_id") != null) {
            group = data.boostGroup(req.requireLong("group_id"));
            if (group == null || group.actId != act.id) {
                throw ApiException.notFound("助力不存在");
            }
        } else if (viewer != null) {
            group = goingGroup(viewer.id, act.id, now);
        }
        return boostJson(req, act, group, viewer, now);
    }

    /** Starts the user's group of the act: its id and what to share. */
    private JsonElement createBoost(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        ProductData.BoostAct act = requireAct(req);
        long now = Store.now();
        if (now < act.startTime || now >= act.endTime) {
            throw ApiException.badParam("助力活动不在进行中");
        }
        if (act.stock <= data.boostWinners(act.id)) {
            throw ApiException.badParam("奖励已被领完");
        }
        if (goingGroup(user.id, act.id, now) != null) {
            throw ApiException.badParam("你已发起过这个助力，快去邀请好友吧");
        }
        ProductData.BoostGroup group = data.addBoostGroup(act, user.id, now);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(group.id));
        json.add("share", boostJson(req, act, group, user, now).get("share"));
        return json;
    }

    /** Lines about recent rewards for the rolling banner (FriendsRewardModel). */
    private JsonElement rewardTips(ApiRequest req) {
        JsonArray tips = new JsonArray();
        for (ProductData.BoostGroup group : data.succeededGroups()) {
            Model.User user = store.user(group.userId);
            ProductData.BoostAct act = data.boostAct(group.actId);
            JsonObject biz = act.bizInfo;
            tips.add((user == null ? "有人" : user.nickname) + " 获得了「" + (biz.has("title") ? biz.get("title").getAsString() : act.name) + "」");
        }
        JsonObject json = new JsonObject();
        json.add("tips", tips);
        return json;
    }
}
