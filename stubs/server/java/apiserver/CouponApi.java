package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of the coupon module (coupon/api/CouponApiService), which the home pop-ups
 * (popup/repository/PopupRepository) share: the user's coupons, redeem codes and coupon bags, and
 * the pop-ups the home screen shows. The JSON keys are those of coupon/model and popup/model.
 */
class CouponApi {
    /** Coupon states (row_status, and the list's status param). */
    static final int UNUSED = 1;
    static final int USED = 2;
    static final int EXPIRED = 3;
    /** An unused coupon ending within this time is about to expire (marked, and reminded of). */
    static final long EXPIRING_SECONDS = 3 * 24 * 3600L;
    /** Wrong redeem codes in a row after which a redeem needs the slide captcha. */
    static final int REDEEM_TRIES = 3;
    /** Answered when the captcha is needed; the app then starts it (RedeemCodeDialog). */
    static final int CAPTCHA_REQUIRED = 9125102;

    private final Store store;

    CouponApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/open/coupon/drawcoupon", this::drawCoupon);
        router.get("open/coupon/lists", this::couponList);
        router.get("open/mk/getmkcouponactivityinfo", this::couponBag);
        router.get("open/common/popup", this::popups);
    }

    static int state(Model.Coupon coupon, long now) {
        if (coupon.usedAt != 0) {
            return USED;
        }
        return now >= coupon.endTime ? EXPIRED : UNUSED;
    }

    /** CouponItem: a coupon's id and times with its template's terms. */
    private static JsonObject couponJson(ApiRequest req, Model.CouponTemplate template, int id, long userId,
                                         long start, long end, int state, long now) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", template.title);
        json.addProperty("coupon_type", template.couponType);
        json.addProperty("row_status", state);
        json.addProperty("coupon_value", template.couponValue);
        json.addProperty("at_least", template.atLeast);
        json.addProperty("is_at_least", template.atLeast > 0 ? 1 : 0);
        json.addProperty("limit", String.format(Locale.US, "%.0f", template.atLeast / 100.0));
        json.addProperty("tip", template.tip);
        json.addProperty("usage_desc", template.usageDesc);
        json.addProperty("use_time_limit", template.useTimeLimit);
        json.addProperty("link", req.link(template.link));
        json.addProperty("start_time", start);
        json.addProperty("end_time", end);
        json.addProperty("period_type", 1);
        json.addProperty("valid_period", template.validDays);
        json.addProperty("user_id", userId);
        boolean expiring = state == UNUSED && end - now <= EXPIRING_SECONDS;
        json.addProperty("icon", expiring ? "expiring" : "");
        return json;
    }

    private JsonObject couponJson(ApiRequest req, Model.Coupon coupon, long now) {
        Model.CouponTemplate template = store.couponTemplate(coupon.templateId);
        return couponJson(req, template, coupon.id, coupon.userId, coupon.startTime, coupon.endTime, state(coupon, now), now);
    }

    /**
     * The logged-in user's coupons in one state (status 1 unused, 2 used, 3 expired), newest
     * first; with activity_id only those usable for that product: Page of CouponItem.
     */
    private JsonElement couponList(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        int status = req.intParam("status", 0);
        if (status < UNUSED || status > EXPIRED) {
            throw ApiException.badParam("无效优惠券类型");
        }
        long activityId = req.longParam("activity_id", 0);
        long now = Store.now();
        List<Model.Coupon> list = new ArrayList<>();
        for (Model.Coupon coupon : store.coupons(user.id)) {
            Model.CouponTemplate template = store.couponTemplate(coupon.templateId);
            boolean usable = activityId == 0 || template.activityIds.isEmpty() || template.activityIds.contains(activityId);
            if (state(coupon, now) == status && usable) {
                list.add(coupon);
            }
        }
        return Paging.of(req, 20).page(list, c -> c.id, c -> couponJson(req, c, now));
    }

    /**
     * Redeems a code for the logged-in user: coupon_code (a redeem code, once) or coupon_bag_code
     * (every coupon of the bag, once per user). After REDEEM_TRIES wrong codes in a row a redeem
     * needs afs_session_id (the slide captcha). Answers {"result":"success","coupon_ids":[...]}.
     */
    private JsonElement drawCoupon(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        String code = req.param("coupon_code");
        String bagCode = req.param("coupon_bag_code");
        if (code == null && bagCode == null) {
            throw ApiException.badParam("请输入兑换码");
        }
        if (req.param("afs_session_id") != null) {
            store.clearRedeemFailures(user.id);
        } else if (store.redeemFailures(user.id) >= REDEEM_TRIES) {
            throw new ApiException(CAPTCHA_REQUIRED, "请先完成安全验证");
        }
        List<Model.Coupon> drawn = new ArrayList<>();
        if (code != null) {
            Model.RedeemCode redeem = store.redeemCode(code);
            if (redeem == null) {
                store.addRedeemFailure(user.id);
                throw ApiException.notFound("兑换码无效，请检查后重新输入");
            }
            if (redeem.usedBy != 0) {
                throw ApiException.badParam("兑换码已被使用");
            }
            redeem.usedBy = user.id;
            drawn.add(store.addCoupon(user.id, store.couponTemplate(redeem.templateId)));
        } else {
            Model.CouponBag bag = store.couponBag(bagCode);
            if (bag == null) {
                throw ApiException.notFound("券包不存在");
            }
            if (bag.drawnBy.contains(user.id)) {
                throw ApiException.badParam("您已领取过该券包");
            }
            bag.drawnBy.add(user.id);
            for (int templateId : bag.templateIds) {
                drawn.add(store.addCoupon(user.id, store.couponTemplate(templateId)));
            }
        }
        store.clearRedeemFailures(user.id);
        JsonArray ids = new JsonArray();
        for (Model.Coupon coupon : drawn) {
            ids.add(coupon.id);
        }
        JsonObject json = new JsonObject();
        json.addProperty("result", "success");
        json.add("coupon_ids", ids);
        return json;
    }

    /**
     * A coupon bag (coupon_bag_code) with the coupons one would draw now: CouponPkgModel.
     */
    private JsonElement couponBag(ApiRequest req) throws ApiException {
        Model.CouponBag bag = store.couponBag(req.require("coupon_bag_code"));
        if (bag == null) {
            throw ApiException.notFound("券包不存在");
        }
        Model.User user = req.user();
        long now = Store.now();
        JsonArray list = new JsonArray();
        for (int templateId : bag.templateIds) {
            Model.CouponTemplate template = store.couponTemplate(templateId);
            list.add(couponJson(req, template, template.id, user == null ? 0 : user.id, now,
                    now + template.validDays * 24L * 3600L, UNUSED, now));
        }
        JsonObject json = new JsonObject();
        json.addProperty("link", req.link(bag.link));
        json.addProperty("coupon_bag_code", bag.code);
        json.add("list", list);
        return json;
    }

    /**
     * The pop-ups of the home screen for the caller: for a logged-in user with unused coupons
     * about to expire, a "userCouponRemind" listing them. {"list":[PopupCouponListModel...]}.
     */
    private JsonElement popups(ApiRequest req) {
        JsonArray list = new JsonArray();
        Model.User user = req.user();
        if (user != null) {
            long now = Store.now();
            JsonArray expiring = new JsonArray();
            for (Model.Coupon coupon : store.coupons(user.id)) {
                if (state(coupon, now) == UNUSED && coupon.endTime - now <= EXPIRING_SECONDS) {
                    expiring.add(couponJson(req, coupon, now));
                }
            }
            if (expiring.size() > 0) {
                JsonObject remind = new JsonObject();
                remind.addProperty("type", "userCouponRemind");
                remind.addProperty("title", "您有" + expiring.size() + "张优惠券即将过期");
                remind.addProperty("confirm_btn_text", "去使用");
                remind.addProperty("link", req.baseUrl + "files/activity/food-festival.html");
                remind.add("content", expiring);
                list.add(remind);
            }
        }
        JsonObject json = new JsonObject();
        json.add("list", list);
        return json;
    }
}
