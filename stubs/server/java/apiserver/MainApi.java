package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of the main module (com.welnelin.mishifeng.main.api.MainApiService): the home
 * feed's categories and banners, the notice bar, topics and discussions, business areas, the
 * user's messages, the agreement, the user's settings for this app (depend), invite codes, push
 * devices, the first-order benefit and unbinding an order from a rejected note. The order list
 * (open/order/list) is the product module's. JSON keys are those of the app's models.
 */
public class MainApi {
    /** How many business areas count as near. */
    static final int NEAR_CBDS = 6;

    private final Store store;
    private final MainData data;

    public MainApi(Store store) {
        this.store = store;
        this.data = MainData.fromClasspath();
    }

    public void register(Router router) {
        router.get("open/home/category", this::homeCategory);
        router.get("open/branch/nearcbd", this::nearCbds);
        router.get("open/search/cbdnearlist", this::searchCbds);
        router.get("/open/message/typev2", this::messageIndex);
        router.get("/open/message/lists", this::messageList);
        router.get("open/message/unread", this::unreadCount);
        router.get("open/article/unbindorder", this::unbindOrder);
        router.get("/open/common/depend", this::depend);
        router.get("open/invite/getcode", this::inviteCode);
        router.post("/open/user/logpushdevice", this::logPushDevice);
        router.post("open/user/receivebenefit", this::receiveBenefit);
        router.get("open/common/noticelists", this::notices);
        router.get("open/interact/topiclists", this::topics);
        router.get("open/interact/discusslists", this::discussions);
        router.get("open/common/protocolversion", this::protocol);
    }

    // ---- home feed -----------------------------------------------------------------------------

    /**
     * The feed's categories and its three banners (HomeData): the topic and discussion banners
     * carry the current topic's and discussion's title, and the start of the newest one as
     * latest_time (the app marks a banner new until it is tapped).
     */
    private JsonElement homeCategory(ApiRequest req) throws ApiException {
        MainData.Seed seed = data.seed();
        long now = Store.now();
        MainData.Topic topic = current(data.topics(), t -> data.day(t.startDay), t -> data.day(t.endDay), now);
        MainData.Discussion discussion = current(data.discussions(), d -> data.day(d.startDay), d -> data.day(d.endDay), now);
        JsonObject interact = new JsonObject();
        interact.add("topic", banner(req, seed.interact.topic, topic == null ? null : topic.title,
                topic == null ? 0 : data.day(topic.startDay)));
        interact.add("free_activity", banner(req, seed.interact.freeActivity, seed.interact.freeActivity.title, 0));
        interact.add("discuss", banner(req, seed.interact.discuss, discussion == null ? null : discussion.title,
                discussion == null ? 0 : data.day(discussion.startDay)));
        JsonArray categories = new JsonArray();
        for (MainData.Category category : seed.categories) {
            JsonObject json = new JsonObject();
            json.addProperty("id", category.id);
            json.addProperty("title", category.title);
            json.addProperty("icon", category.icon == null || category.icon.isEmpty() ? "" : req.link(category.icon));
            categories.add(json);
        }
        JsonObject home = new JsonObject();
        home.add("interact", interact);
        home.add("category", categories);
        return home;
    }

    private static JsonObject banner(ApiRequest req, MainData.Banner banner, String title, long latest) {
        JsonObject json = new JsonObject();
        json.addProperty("name", banner.name);
        json.addProperty("title", title == null ? "" : title);
        json.addProperty("image", req.link(banner.image));
        json.addProperty("path", banner.path);
        json.addProperty("latest_time", latest);
        return json;
    }

    /** The one running now (the latest to start), or null. */
    private static <T> T current(List<T> items, java.util.function.ToLongFunction<T> start,
                                 java.util.function.ToLongFunction<T> end, long now) {
        T found = null;
        for (T item : items) {
            if (start.applyAsLong(item) <= now && now < end.applyAsLong(item)
                    && (found == null || start.applyAsLong(item) > start.applyAsLong(found))) {
                found = item;
            }
        }
        return found;
    }

    /** The notices of the caller's city (zone_id), for the feed's bar: Page of NoticeBean. */
    private JsonElement notices(ApiRequest req) throws ApiException {
        int zoneId = req.intParam("zone_id", 0);
        return Paging.of(req, 20).page(data.notices(zoneId), n -> n.id, n -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", n.id);
            json.addProperty("content", n.content);
            json.addProperty("link", req.link(n.link));
            json.addProperty("is_need_login", n.needLogin);
            json.addProperty("ad_need_user_identify", n.userIdentify);
            return json;
        });
    }

    // ---- topics and discussions ----------------------------------------------------------------

    /**
     * The topics, the newest first (TopicMode), each with the number of shown articles of its tag; with what the square
     * shares (SharePage).
     */
    private JsonElement topics(ApiRequest req) throws ApiException {
        List<MainData.Topic> topics = data.topics();
        topics.sort(Comparator.comparingInt((MainData.Topic t) -> t.startDay).reversed());
        List<Model.Article> articles = store.articles();
        JsonObject page = Paging.of(req, 20).page(topics, t -> t.id, t -> {
            int count = 0;
            for (Model.Article article : articles) {
                count += article.status == 1 && article.tagIds.contains(t.tagId) ? 1 : 0;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", t.id);
            json.addProperty("title", t.title);
            json.addProperty("description", t.description);
            json.addProperty("pic", req.link(t.pic));
            json.addProperty("pic_width", t.picWidth);
            json.addProperty("pic_height", t.picHeight);
            json.addProperty("start_time", data.day(t.startDay));
            json.addProperty("end_time", data.day(t.endDay));
            json.addProperty("article_num", count);
            return json;
        });
        page.add("share", share(req, "topic"));
        return page;
    }

    /**
     * The discussions, the newest first (DiscussMode), each with the
     * number of comments of its article; with what the square shares (SharePage).
     */
    private JsonElement discussions(ApiRequest req) throws ApiException {
        List<MainData.Discussion> discussions = data.discussions();
        discussions.sort(Comparator.comparingInt((MainData.Discussion d) -> d.startDay).reversed());
        JsonObject page = Paging.of(req, 20).page(discussions, d -> d.id, d -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", d.id);
            json.addProperty("title", d.title);
            json.addProperty("description", d.description);
            json.addProperty("pic", req.link(d.pic));
            json.addProperty("media_type", d.mediaType);
            json.addProperty("article_id", d.articleId);
            json.addProperty("comment_num", store.commentCount(d.articleId));
            json.addProperty("start_time", data.day(d.startDay));
            json.addProperty("end_time", data.day(d.endDay));
            return json;
        });
        page.add("share", share(req, "discuss"));
        return page;
    }

    private JsonObject share(ApiRequest req, String square) {
        MainData.Share share = data.seed().shares.get(square);
        JsonObject json = new JsonObject();
        json.addProperty("title", share.title);
        json.addProperty("desc", share.desc);
        json.addProperty("link", req.link(share.link));
        json.addProperty("pic", req.link(share.pic));
        json.addProperty("is_mini", false);
        return json;
    }

    // ---- business areas ------------------------------------------------------------------------

    private static int requireZone(ApiRequest req) throws ApiException {
        int zoneId = req.intParam("zone_id", 0);
        if (zoneId <= 0) {
            throw ApiException.badParam("请先选择城市");
        }
        return zoneId;
    }

    /** Squared distance in degrees from the caller's lat/lng; 0 when the caller gave none. */
    private static double distance(ApiRequest req, MainData.Cbd cbd) throws ApiException {
        String lat = req.param("lat");
        String lng = req.param("lng");
        if (lat == null || lng == null) {
            return 0;
        }
        try {
            double dLat = Double.parseDouble(lat) - cbd.lat;
            double dLng = Double.parseDouble(lng) - cbd.lng;
            return dLat * dLat + dLng * dLng;
        } catch (NumberFormatException e) {
            throw ApiException.badParam("参数 lat/lng 无效");
        }
    }

    private List<MainData.Cbd> byDistance(ApiRequest req, List<MainData.Cbd> cbds) throws ApiException {
        List<double[]> keyed = new ArrayList<>();
        for (int i = 0; i < cbds.size(); i++) {
            keyed.add(new double[]{distance(req, cbds.get(i)), i});
        }
        keyed.sort(Comparator.comparingDouble(k -> k[0]));
        List<MainData.Cbd> sorted = new ArrayList<>();
        for (double[] k : keyed) {
            sorted.add(cbds.get((int) k[1]));
        }
        return sorted;
    }

    private static JsonObject cbdJson(MainData.Cbd cbd) {
        JsonObject json = new JsonObject();
        json.addProperty("id", cbd.id);
        json.addProperty("name", cbd.name);
        json.addProperty("address", cbd.address);
        json.addProperty("lat", cbd.lat);
        json.addProperty("lng", cbd.lng);
        json.addProperty("zone_id", cbd.zoneId);
        json.addProperty("status", 1);
        return json;
    }

    /** The city's (zone_id) business areas nearest the caller, and its popular ones: CBDList. */
    private JsonElement nearCbds(ApiRequest req) throws ApiException {
        List<MainData.Cbd> cbds = byDistance(req, data.cbds(requireZone(req)));
        JsonArray near = new JsonArray();
        JsonArray hot = new JsonArray();
        for (MainData.Cbd cbd : cbds) {
            if (near.size() < NEAR_CBDS) {
                near.add(cbdJson(cbd));
            }
            if (cbd.hot) {
                hot.add(cbdJson(cbd));
            }
        }
        JsonObject json = new JsonObject();
        json.add("near", near);
        json.add("hot", hot);
        return json;
    }

    /** The city's business areas whose name or address has the keyword, nearest first. */
    private JsonElement searchCbds(ApiRequest req) throws ApiException {
        String keyword = req.require("keyword");
        List<MainData.Cbd> found = new ArrayList<>();
        for (MainData.Cbd cbd : data.cbds(requireZone(req))) {
            if (cbd.name.contains(keyword) || (cbd.address != null && cbd.address.contains(keyword))) {
                found.add(cbd);
            }
        }
        return Paging.of(req, 20).page(byDistance(req, found), c -> c.id, MainApi::cbdJson);
    }

    // ---- messages ------------------------------------------------------------------------------

    /**
     * What the messages tab shows (MessageIndex): the unread count of each kind of interaction
     * and, for the system notices, the latest one with the unread count.
     */
    private JsonElement messageIndex(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        JsonObject json = new JsonObject();
        json.addProperty("like_count", data.unread(user.id, 1));
        json.addProperty("comment_count", data.unread(user.id, 2));
        json.addProperty("at_count", data.unread(user.id, 3));
        json.addProperty("fans_count", data.unread(user.id, 4));
        JsonArray notices = new JsonArray();
        List<MainData.Message> system = data.messages(user.id, MainData.SYSTEM_NOTICE);
        if (!system.isEmpty()) {
            MainData.Message latest = system.get(0);
            JsonObject notice = new JsonObject();
            notice.addProperty("front_type", MainData.SYSTEM_NOTICE);
            notice.addProperty("title", latest.title);
            notice.addProperty("content", latest.content);
            Model.User sender = store.user(latest.senderId);
            notice.addProperty("sender_nickname", sender == null ? "觅食蜂" : sender.nickname);
            notice.addProperty("publish_at", latest.publishAt);
            notice.addProperty("unread_count", data.unread(user.id, MainData.SYSTEM_NOTICE));
            notices.add(notice);
        }
        json.add("notices", notices);
        return json;
    }

    /**
     * The user's messages of a kind (front_type), newest first, paged (MessageItemModel); the
     * messages of the page answered count as read.
     */
    private JsonElement messageList(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        int frontType = req.requireInt("front_type");
        if (frontType < 1 || frontType > MainData.SYSTEM_NOTICE) {
            throw ApiException.badParam("参数 front_type 无效");
        }
        List<MainData.Message> answered = new ArrayList<>();
        JsonObject page = Paging.of(req, 10).page(data.messages(user.id, frontType), m -> m.id, m -> {
            answered.add(m);
            Model.User sender = store.user(m.senderId);
            JsonObject json = new JsonObject();
            json.addProperty("id", m.id);
            json.addProperty("type", m.frontType);
            json.addProperty("title", m.title);
            json.addProperty("content", m.content);
            json.addProperty("pic", m.pic == null || m.pic.isEmpty() ? "" : req.link(m.pic));
            json.addProperty("link", m.link == null || m.link.isEmpty() ? "" : req.link(m.link));
            json.addProperty("publish_at", m.publishAt);
            json.addProperty("sender_id", m.senderId);
            json.addProperty("receiver_id", m.receiverId);
            json.addProperty("related_id", m.relatedId);
            json.addProperty("sender_nickname", sender == null ? "觅食蜂" : sender.nickname);
            return json;
        });
        data.markRead(answered);
        return page;
    }

    /** The user's unread messages of every kind (Count). */
    private JsonElement unreadCount(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        JsonObject json = new JsonObject();
        json.addProperty("count", data.unread(user.id, 0));
        return json;
    }

    /**
     * Reports the device's push client id (client_id): type 1 for the device (and the signed-in
     * user, if any), type 2 for the user user_id, who must be the signed-in one (Result).
     */
    private JsonElement logPushDevice(ApiRequest req) throws ApiException {
        String clientId = req.require("client_id");
        int type = req.requireInt("type");
        Model.User user = req.user();
        if (type == 2) {
            user = req.requireUser();
            if (user.id != req.requireLong("user_id")) {
                throw ApiException.badParam("user_id 与登录用户不符");
            }
        } else if (type != 1) {
            throw ApiException.badParam("参数 type 无效");
        }
        data.reportPushDevice(clientId, user == null ? 0 : user.id);
        JsonObject json = new JsonObject();
        json.addProperty("result", "已绑定");
        return json;
    }

    // ---- the user's settings and offers ---------------------------------------------------------

    /**
     * The signed-in user's settings (UserConfig): whether they may publish videos (by level) and
     * for how long, the first-order offer (shown until claimed), and their level with whether it
     * is new since they were last told.
     */
    private JsonElement depend(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        MainData.Seed seed = data.seed();
        int level = store.levelOf(user);
        JsonObject time = new JsonObject();
        time.addProperty("max", seed.video.maxSeconds);
        time.addProperty("min", seed.video.minSeconds);
        JsonObject video = new JsonObject();
        video.addProperty("permission", level >= seed.video.minLevel);
        video.addProperty("tips", level >= seed.video.minLevel ? "" : seed.video.tips);
        video.add("time", time);
        JsonObject benefit = new JsonObject();
        benefit.addProperty("top_tips", seed.firstOrderBenefit.topTips);
        benefit.addProperty("is_show_pop", !data.hasClaimedBenefit(user.id));
        benefit.addProperty("max_days", seed.firstOrderBenefit.maxDays);
        benefit.addProperty("max_honey", seed.firstOrderBenefit.maxHoney);
        JsonObject levelInfo = new JsonObject();
        levelInfo.addProperty("level_id", level);
        levelInfo.addProperty("show_upgrade_pop", data.newLevel(user.id, level));
        JsonObject json = new JsonObject();
        json.add("video", video);
        json.add("first_order_benefit", benefit);
        json.add("user_level_info", levelInfo);
        return json;
    }

    /** Claims the first-order benefit (benefit_type 1), once per user: BenefitMode. */
    private JsonElement receiveBenefit(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        if (req.requireInt("benefit_type") != 1) {
            throw ApiException.badParam("参数 benefit_type 无效");
        }
        long id = data.claimBenefit(user.id);
        if (id == 0) {
            throw ApiException.badParam("你已经领取过首单福利了");
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        return json;
    }

    /** The signed-in user's invite code (InviteCode). */
    private JsonElement inviteCode(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        JsonObject json = new JsonObject();
        json.addProperty("invite_code", data.inviteCode(user.id));
        return json;
    }

    /**
     * The agreement (ProtocolBean): in full, status true, when the caller accepted another
     * version (protocol_version) or none; with no text when they accepted this one.
     */
    private JsonElement protocol(ApiRequest req) throws ApiException {
        MainData.Protocol protocol = data.seed().protocol;
        boolean accepted = protocol.versionCode.equals(req.param("protocol_version"));
        JsonObject json = new JsonObject();
        json.addProperty("version_code", protocol.versionCode);
        json.addProperty("status", !accepted);
        json.addProperty("title", accepted ? "" : protocol.title);
        json.addProperty("description", accepted ? "" : protocol.description.replace("{base}", req.baseUrl));
        json.addProperty("tip", accepted ? "" : protocol.tip);
        return json;
    }

    // ---- orders and notes ------------------------------------------------------------------------

    /**
     * Takes the order (order_id) off the signed-in user's note (article_id) that was taken down,
     * so the order can be bound to a new note; answers the message as text.
     */
    private JsonElement unbindOrder(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long orderId = req.requireLong("order_id");
        Model.Article article = store.article(req.requireLong("article_id"));
        if (article == null || article.userId != user.id) {
            throw ApiException.notFound("笔记不存在");
        }
        if (article.orderId != orderId) {
            throw ApiException.badParam("这篇笔记没有关联该套餐");
        }
        if (article.status != 5) {
            throw ApiException.badParam("只有未通过审核的笔记可以解绑套餐");
        }
        article.orderId = 0;
        store.saveArticle(article);
        return new JsonPrimitive("解绑成功");
    }
}
