/*
 * Serves the article endpoints by reading and changing the shared Store, and answers each call
 * with Gson JSON. Calls that name an article go through requireArticle, so an unknown id ends the
 * call with a not-found ApiException before anything changes. Most list endpoints keep only
 * articles of status 1 and hand the list to Paging.of with 20. articleJson and userJson work out
 * their counts from the store on every call, and userJson walks all articles for each user it
 * renders. Each endpoint that writes (likes, favourites, follows, reports, deletion) first calls
 * requireUser.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of the article module (main/common article/api/ArticleApiService): the article
 * feed, detail, likes, favourites, follows, deletion, reports, user and shop search, tags and ads.
 * The JSON keys are those of the app's models in main/common article/model. Creating a comment is
 * CommonApi's "open/article/createcomment", whose answer both modules parse; comments and their
 * counts are the store's one list.
 */
class ArticleApi {
    /** Report reasons of articles (ruleoptionslist type). */
    static final int RULE_TYPE_ARTICLE = 9;
    /** related_type of reports and share codes: an article. */
    static final int RELATED_ARTICLE = 1;
    /** related_type of share codes: a product (the product module). */
    static final int RELATED_PRODUCT = 2;
    static final int MAX_REPORT_REMARK = 200;

    private final Store store;

    ArticleApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("open/article/articlelist", this::articleList);
        router.get("open/article/detail", this::detail);
        router.get("open/article/interestlist", this::interestList);
        router.get("open/article/commentlist", this::commentList);
        router.post("open/article/togglelikes", this::toggleLike);
        router.post("open/article/togglefavorite", this::toggleFavorite);
        router.get("open/article/likeslist", this::likesList);
        router.get("open/article/favoritelist", this::favoriteList);
        router.post("open/article/report", this::report);
        router.post("open/user/articledelete", this::delete);
        router.post("open/user/togglefollow", this::toggleFollow);
        router.post("open/user/shareqrcode", this::shareQrCode);
        router.get("open/user/profile", this::profile);
        router.get("open/user/likesarticlelist", this::likedArticles);
        router.get("open/user/favoritelist", this::favoriteArticles);
        router.get("open/search/user", this::searchUsers);
        router.get("open/search/branch", this::searchBranches);
        router.get("open/search/taglist", this::searchTags);
        router.get("open/search/hottags", this::hotTags);
        router.post("open/branch/togglefavorite", this::toggleBranchFavorite);
        router.get("open/common/ruleoptionslist", this::reportRules);
        router.get("open/common/adlistbyposition", this::adsByPosition);
    }

    // ---- lookups -------------------------------------------------------------------------------

    /** The article named by the param; a deleted or unknown one is not found. */
    private Model.Article requireArticle(ApiRequest req, String param) throws ApiException {
        Model.Article article = store.article(req.requireLong(param));
        if (article == null) {
            throw ApiException.notFound("笔记不存在或已被删除");
        }
        return article;
    }

    /** Whether the viewer may see the article in lists: shown ones, and the viewer's own. */
    private static boolean visible(Model.Article article, Model.User viewer) {
        return article.status == 1 || (viewer != null && viewer.id == article.userId && article.status != 5);
    }

    /** The search words: "keyword" or "q". */
    private static String keyword(ApiRequest req) {
        String keyword = req.param("keyword");
        return keyword != null ? keyword : req.param("q");
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    // ---- JSON ----------------------------------------------------------------------------------

    private JsonArray picsJson(ApiRequest req, Model.Article article) {
        JsonArray pics = new JsonArray();
        for (Model.Pic pic : article.pics) {
            JsonObject json = new JsonObject();
            json.addProperty("pic", req.link(pic.pic));
            json.addProperty("width", pic.width);
            json.addProperty("height", pic.height);
            pics.add(json);
        }
        return pics;
    }

    /** A card of an article list (the app's Article). */
    JsonObject articleJson(ApiRequest req, Model.Article article, Model.User viewer) {
        Model.User author = store.user(article.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", article.id);
        json.addProperty("type", 1);
        json.addProperty("media_type", article.mediaType);
        json.addProperty("title", article.title);
        json.addProperty("content", article.content);
        json.add("pic_list", picsJson(req, article));
        Model.Pic cover = article.pics.isEmpty() ? null : article.pics.get(0);
        json.addProperty("thumbnail", cover == null ? null : req.link(cover.pic));
        json.addProperty("width", cover == null ? 0 : cover.width);
        json.addProperty("height", cover == null ? 0 : cover.height);
        json.addProperty("gif", req.link(article.gif));
        json.addProperty("video_id", article.videoId);
        json.addProperty("video_duration", article.videoDuration);
        json.addProperty("user_id", String.valueOf(article.userId));
        json.addProperty("nickname", author == null ? null : author.nickname);
        json.addProperty("avatar", author == null ? null : req.link(author.avatar));
        json.addProperty("level_id", author == null ? 0 : store.levelOf(author));
        json.addProperty("quality_user", author == null ? 0 : author.qualityUser);
        json.addProperty("likes_num", store.likeCount(article));
        json.addProperty("likes_status", viewer != null && store.isLiked(viewer.id, article));
        json.addProperty("favorite_num", store.favoriteCount(article));
        json.addProperty("comment_num", store.commentCount(article.id));
        return json;
    }

    /** A banner card of the feed (an Article of type 2). */
    private static JsonObject bannerJson(ApiRequest req, Model.Ad ad) {
        JsonObject json = new JsonObject();
        json.addProperty("id", ad.id);
        json.addProperty("type", 2);
        json.addProperty("title", ad.title);
        json.addProperty("thumbnail", req.link(ad.pic));
        json.addProperty("width", ad.width);
        json.addProperty("height", ad.height);
        json.addProperty("link", req.link(ad.link));
        json.addProperty("is_need_login", ad.needLogin);
        json.addProperty("ad_need_user_identify", ad.userIdentify);
        return json;
    }

    private static JsonObject tagJson(Model.Tag tag) {
        JsonObject json = new JsonObject();
        json.addProperty("id", tag.id);
        json.addProperty("name", tag.name);
        json.addProperty("icon", tag.icon);
        json.addProperty("width", tag.width);
        json.addProperty("height", tag.height);
        json.addProperty("is_hot", tag.isHot);
        json.addProperty("weight", tag.weight);
        json.addProperty("status", 1);
        return json;
    }

    /** A user as the app's UserInfo: both "is_followed" (profile) and "followed" (search). */
    private JsonObject userJson(ApiRequest req, Model.User user, Model.User viewer) {
        boolean followed = viewer != null && store.follows(viewer.id, user.id);
        int likes = 0;
        int favorites = 0;
        int articles = 0;
        for (Model.Article article : store.articles()) {
            if (article.userId == user.id) {
                articles++;
                likes += store.likeCount(article);
                favorites += store.favoriteCount(article);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("user_id", user.id);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar", req.link(user.avatar));
        // "" when the user wears no pendant: the app parses it as a link
        json.addProperty("avatar_pendant_pic", user.avatarPendantPic == null ? "" : req.link(user.avatarPendantPic));
        json.addProperty("level_id", store.levelOf(user));
        json.addProperty("quality_user", user.qualityUser);
        json.addProperty("introduction", user.introduction);
        json.addProperty("fans_num", store.fansCount(user.id));
        json.addProperty("follow_num", user.following.size());
        json.addProperty("likes_num", likes);
        json.addProperty("favorite_num", favorites);
        json.addProperty("total_honey", user.points);
        json.addProperty("is_followed", followed);
        json.addProperty("followed", followed);
        JsonObject tabs = new JsonObject();
        tabs.addProperty("article_num", articles);
        tabs.addProperty("favorite_num", countArticles(user.id, true));
        tabs.addProperty("likes_num", countArticles(user.id, false));
        json.add("article_tab_num", tabs);
        return json;
    }

    /** How many shown articles the user saved (favourites) or liked. */
    private int countArticles(long userId, boolean favorites) {
        int count = 0;
        for (Model.Article article : store.articles()) {
            if (article.status == 1 && (favorites ? store.isFavorite(userId, article) : store.isLiked(userId, article))) {
                count++;
            }
        }
        return count;
    }

    private JsonObject activityJson(ApiRequest req, Model.Activity activity) {
        JsonObject json = new JsonObject();
        json.addProperty("id", activity.id);
        json.addProperty("branch_id", activity.branchId);
        json.addProperty("item_name", activity.itemName);
        json.addProperty("item_pic", req.link(activity.itemPic));
        json.addProperty("current_price", activity.currentPrice);
        json.addProperty("market_price", activity.marketPrice);
        json.addProperty("source_type", activity.sourceType);
        return json;
    }

    // ---- feed and detail -----------------------------------------------------------------------

    /**
     * The feed, newest first: category_id (0 or empty: all), search (title, text or tag), paged;
     * with ad_show=1 the first page opens with the "article_list" banners. Page of Article.
     */
    private JsonElement articleList(ApiRequest req) throws ApiException {
        int categoryId = req.intParam("category_id", 0);
        String search = req.param("search");
        List<Model.Article> list = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            if (article.status != 1 || (categoryId != 0 && article.categoryId != categoryId)) {
                continue;
            }
            if (search != null && !matches(article, search)) {
                continue;
            }
            list.add(article);
        }
        Model.User viewer = req.user();
        Paging paging = Paging.of(req, 20);
        JsonObject page = paging.page(list, a -> a.id, a -> articleJson(req, a, viewer));
        if ("1".equals(req.param("ad_show")) && search == null && paging.page == 1) {
            JsonArray cards = new JsonArray();
            for (Model.Ad ad : store.ads("article_list")) {
                cards.add(bannerJson(req, ad));
            }
            cards.addAll(page.getAsJsonArray("list"));
            page.add("list", cards);
        }
        return page;
    }

    private boolean matches(Model.Article article, String word) {
        if (contains(article.title, word) || contains(article.content, word)) {
            return true;
        }
        for (int tagId : article.tagIds) {
            Model.Tag tag = store.tag(tagId);
            if (tag != null && contains(tag.name, word)) {
                return true;
            }
        }
        return false;
    }

    /** One article (id) with its author, shop, products and the viewer's like: ArticleDetail. */
    private JsonElement detail(ApiRequest req) throws ApiException {
        Model.Article article = requireArticle(req, "id");
        Model.User viewer = req.user();
        if (article.status == 2 && (viewer == null || viewer.id != article.userId)) {
            throw ApiException.notFound("笔记审核中，暂时无法查看");
        }
        Model.User author = store.user(article.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", article.id);
        json.addProperty("user_id", article.userId);
        if (author != null) {
            JsonObject user = userJson(req, author, viewer);
            json.addProperty("nickname", author.nickname);
            json.add("avatar", user.get("avatar"));
            json.add("avatar_pendant_pic", user.get("avatar_pendant_pic"));
            json.add("level_id", user.get("level_id"));
            json.add("quality_user", user.get("quality_user"));
            json.add("article_num", user.getAsJsonObject("article_tab_num").get("article_num"));
            json.add("fans_num", user.get("fans_num"));
            json.add("is_followed", user.get("is_followed"));
        }
        json.addProperty("title", article.title);
        json.addProperty("content", article.content);
        json.add("pic_list", picsJson(req, article));
        JsonArray tags = new JsonArray();
        for (int tagId : article.tagIds) {
            Model.Tag tag = store.tag(tagId);
            if (tag != null) {
                tags.add(tagJson(tag));
            }
        }
        json.add("tags", tags);
        json.addProperty("created_at", article.createdAt);
        json.addProperty("status", article.status);
        json.addProperty("recommend", article.recommend);
        json.addProperty("high_quality", article.highQuality);
        json.addProperty("star", article.star);
        json.addProperty("order_id", article.orderId);
        json.addProperty("comment_num", store.commentCount(article.id));
        json.addProperty("likes_num", store.likeCount(article));
        json.addProperty("favorite_num", store.favoriteCount(article));
        json.addProperty("likes_status", viewer != null && store.isLiked(viewer.id, article));
        json.addProperty("favorite_status", viewer != null && store.isFavorite(viewer.id, article));
        JsonArray activities = new JsonArray();
        for (long activityId : article.activityIds) {
            Model.Activity activity = store.activity(activityId);
            if (activity != null) {
                activities.add(activityJson(req, activity));
            }
        }
        json.add("activity_list", activities);
        Model.Branch branch = store.branch(article.branchId);
        if (branch != null) {
            int branchArticles = 0;
            for (Model.Article other : store.articles()) {
                if (other.branchId == branch.id && other.status == 1) {
                    branchArticles++;
                }
            }
            json.addProperty("branch_id", branch.id);
            json.addProperty("branch_name", branch.name);
            json.addProperty("branch_head_pic", req.link(branch.image));
            json.addProperty("branch_address", branch.address);
            json.addProperty("branch_phone", branch.phone);
            json.addProperty("branch_lat", branch.lat);
            json.addProperty("branch_lng", branch.lng);
            json.addProperty("branch_star", branch.star);
            json.addProperty("branch_article_count", branchArticles);
            json.addProperty("branch_favorite_status", viewer != null && store.isFavorite(viewer.id, branch));
        } else {
            json.addProperty("branch_tmp_name", article.branchTmpName);
        }
        Model.Pic cover = article.pics.isEmpty() ? null : article.pics.get(0);
        String text = article.content == null ? "" : article.content.replace("<br />", " ");
        JsonObject share = new JsonObject();
        share.addProperty("title", article.title);
        share.addProperty("pic", cover == null ? null : req.link(cover.pic));
        share.addProperty("link", req.baseUrl + "files/activity/food-festival.html?article_id=" + article.id);
        share.addProperty("desc_wechat", text);
        share.addProperty("desc_weibo", article.title + " " + text);
        share.addProperty("is_mini", false);
        json.add("share_info", share);
        return json;
    }

    /**
     * Articles like the one named (id): sharing a tag or its shop, newest first, itself left out:
     * Page of Article.
     */
    private JsonElement interestList(ApiRequest req) throws ApiException {
        Model.Article article = requireArticle(req, "id");
        List<Model.Article> list = new ArrayList<>();
        for (Model.Article other : store.articles()) {
            if (other.id == article.id || other.status != 1) {
                continue;
            }
            boolean sameShop = article.branchId != 0 && other.branchId == article.branchId;
            boolean sameTag = false;
            for (int tagId : other.tagIds) {
                sameTag |= article.tagIds.contains(tagId);
            }
            if (sameShop || sameTag) {
                list.add(other);
            }
        }
        Model.User viewer = req.user();
        return Paging.of(req, 20).page(list, a -> a.id, a -> articleJson(req, a, viewer));
    }

    /**
     * The top-level comments of an article (id), newest first, with their authors' profiles once
     * each: the app's Comment ({list, userinfos}).
     */
    private JsonElement commentList(ApiRequest req) throws ApiException {
        Model.Article article = requireArticle(req, "id");
        Model.User viewer = req.user();
        JsonArray list = new JsonArray();
        JsonObject userinfos = new JsonObject();
        JsonObject page = Paging.of(req, 20).page(store.topComments(article.id), c -> c.id, c -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", c.id);
            json.addProperty("user_id", c.userId);
            json.addProperty("content", c.content);
            json.addProperty("created_at", c.createdAt);
            Model.User author = store.user(c.userId);
            if (author != null && !userinfos.has(String.valueOf(author.id))) {
                userinfos.add(String.valueOf(author.id), userJson(req, author, viewer));
            }
            return json;
        });
        list.addAll(page.getAsJsonArray("list"));
        JsonObject json = new JsonObject();
        json.add("list", list);
        json.add("userinfos", userinfos);
        json.add("total_count", page.get("total_count"));
        json.add("total_page", page.get("total_page"));
        return json;
    }

    // ---- likes and favourites ------------------------------------------------------------------

    /** Likes the article (id) or takes the like back: LikeBean (status 1 liked, likes_num). */
    private JsonElement toggleLike(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        Model.Article article = requireArticle(req, "id");
        boolean liked = store.toggleLike(user.id, article);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("article_id", article.id);
        json.addProperty("status", liked ? 1 : 0);
        json.addProperty("likes_num", store.likeCount(article));
        json.addProperty("updated_at", Store.now());
        return json;
    }

    /** Saves the article (id) or takes it out of the favourites: Favorite (status 1 saved). */
    private JsonElement toggleFavorite(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        Model.Article article = requireArticle(req, "id");
        boolean saved = store.toggleFavorite(user.id, article);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("article_id", article.id);
        json.addProperty("status", saved ? 1 : 0);
        json.addProperty("favorite_num", store.favoriteCount(article));
        json.addProperty("updated_at", Store.now());
        return json;
    }

    /** The users who like the article (id), latest first: UserInfoList. */
    private JsonElement likesList(ApiRequest req) throws ApiException {
        return usersOf(req, requireArticle(req, "id").likedBy);
    }

    /** The users who saved the article (id), latest first: UserInfoList. */
    private JsonElement favoriteList(ApiRequest req) throws ApiException {
        return usersOf(req, requireArticle(req, "id").favoritedBy);
    }

    private JsonElement usersOf(ApiRequest req, List<Long> ids) throws ApiException {
        List<Model.User> users = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Model.User user = store.user(ids.get(i));
            if (user != null) {
                users.add(user);
            }
        }
        Model.User viewer = req.user();
        return Paging.of(req, 20).page(users, u -> 0, u -> userJson(req, u, viewer));
    }

    /** The logged-in user's liked articles, shown ones, newest first: Page of Article. */
    private JsonElement likedArticles(ApiRequest req) throws ApiException {
        return userArticles(req, false);
    }

    /** The logged-in user's favourite articles, shown ones, newest first: Page of Article. */
    private JsonElement favoriteArticles(ApiRequest req) throws ApiException {
        return userArticles(req, true);
    }

    private JsonElement userArticles(ApiRequest req, boolean favorites) throws ApiException {
        Model.User user = req.requireUser();
        List<Model.Article> list = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            if (article.status == 1 && (favorites ? store.isFavorite(user.id, article) : store.isLiked(user.id, article))) {
                list.add(article);
            }
        }
        return Paging.of(req, 20).page(list, a -> a.id, a -> articleJson(req, a, user));
    }

    // ---- author actions: delete, report, share -------------------------------------------------

    /** Deletes the logged-in author's article (article_id): ArticleDelete. */
    private JsonElement delete(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        Model.Article article = requireArticle(req, "article_id");
        if (article.userId != user.id) {
            throw new ApiException(ApiException.BAD_PARAM, "只能删除自己的笔记");
        }
        store.deleteArticle(article.id);
        JsonObject json = new JsonObject();
        json.addProperty("article_id", article.id);
        return json;
    }

    /**
     * Files a report on an article: related_id (or article_id) and related_type 1, report_rule_id
     * (a reason of type 9), report_remark, original_link, pic_list (JSON array of {pic, width,
     * height}). Answers the user's reports on the article as a Page of {id, report_rule_id,
     * created_at}.
     */
    private JsonElement report(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long relatedId = req.param("related_id") != null ? req.requireLong("related_id") : req.requireLong("article_id");
        int relatedType = req.intParam("related_type", RELATED_ARTICLE);
        if (relatedType != RELATED_ARTICLE) {
            throw ApiException.badParam("参数 related_type 无效");
        }
        if (store.article(relatedId) == null) {
            throw ApiException.notFound("笔记不存在或已被删除");
        }
        int ruleId = req.intParam("report_rule_id", 0);
        Model.ReportRule rule = store.reportRule(ruleId);
        if (req.param("report_rule_id") != null && (rule == null || rule.type != RULE_TYPE_ARTICLE)) {
            throw ApiException.badParam("请选择举报理由");
        }
        String remark = req.param("report_remark");
        if (remark != null && remark.length() > MAX_REPORT_REMARK) {
            throw ApiException.badParam("举报内容不能超过" + MAX_REPORT_REMARK + "字");
        }
        String pics = req.param("pic_list");
        if (pics != null) {
            try {
                for (JsonElement pic : JsonParser.parseString(pics).getAsJsonArray()) {
                    if (!pic.getAsJsonObject().has("pic")) {
                        throw ApiException.badParam("参数 pic_list 无效");
                    }
                }
            } catch (JsonParseException | IllegalStateException e) {
                throw ApiException.badParam("参数 pic_list 无效");
            }
        }
        Model.Report report = new Model.Report();
        report.userId = user.id;
        report.relatedType = relatedType;
        report.relatedId = relatedId;
        report.ruleId = ruleId;
        report.remark = remark;
        report.originalLink = req.param("original_link");
        report.pics = pics;
        store.addReport(report);
        return Paging.of(req, 20).page(store.reports(user.id, relatedType, relatedId), r -> r.id, r -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", r.id);
            json.addProperty("report_rule_id", r.ruleId);
            json.addProperty("created_at", r.createdAt);
            return json;
        });
    }

    /**
     * The QR code picture the logged-in user (user_id) shares an object with (related_type 1,
     * related_id): ShareQrCode. The link names what is shared and by whom.
     */
    private JsonElement shareQrCode(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        if (req.longParam("user_id", user.id) != user.id) {
            throw ApiException.badParam("参数 user_id 无效");
        }
        int relatedType = req.requireInt("related_type");
        if (relatedType == RELATED_PRODUCT) {
            // a product's code (the product module's detail page)
            if (store.activity(req.requireLong("related_id")) == null) {
                throw ApiException.notFound("商品不存在");
            }
            JsonObject json = new JsonObject();
            json.addProperty("pic", req.baseUrl + "files/qrcode/article.png?related_type=2&related_id="
                    + req.requireLong("related_id") + "&user_id=" + user.id);
            return json;
        }
        if (relatedType != RELATED_ARTICLE) {
            throw ApiException.badParam("参数 related_type 无效");
        }
        Model.Article article = requireArticle(req, "related_id");
        JsonObject json = new JsonObject();
        json.addProperty("pic", req.baseUrl + "files/qrcode/article.png?related_id=" + article.id + "&user_id=" + user.id);
        return json;
    }

    // ---- users ---------------------------------------------------------------------------------

    /**
     * Follows the user follow_user_id, or stops: Follow, result 1 followed, 2 followed each other,
     * 3 not followed.
     */
    private JsonElement toggleFollow(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        Model.User other = store.user(req.requireLong("follow_user_id"));
        if (other == null) {
            throw ApiException.notFound("用户不存在");
        }
        if (other.id == user.id) {
            throw ApiException.badParam("不能关注自己");
        }
        boolean following = store.toggleFollow(user, other);
        JsonObject json = new JsonObject();
        json.addProperty("result", !following ? 3 : store.follows(other.id, user.id) ? 2 : 1);
        return json;
    }

    /**
     * A user's profile (id or user_id; the logged-in user without) with a page of the user's
     * articles: UserInfo. The user's own profile also lists articles in review.
     */
    private JsonElement profile(ApiRequest req) throws ApiException {
        Model.User viewer = req.user();
        Model.User user;
        if (req.param("user_id") != null) {
            user = store.user(req.requireLong("user_id"));
        } else if (req.param("id") != null) {
            user = store.user(req.requireLong("id"));
        } else {
            user = req.requireUser();
        }
        if (user == null) {
            throw ApiException.notFound("用户不存在");
        }
        List<Model.Article> list = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            if (article.userId == user.id && visible(article, viewer)) {
                list.add(article);
            }
        }
        JsonObject json = userJson(req, user, viewer);
        json.add("article", Paging.of(req, 20).page(list, a -> a.id, a -> articleJson(req, a, viewer)));
        return json;
    }

    /** Users whose nickname holds the keyword (keyword or q): Page of UserInfo. */
    private JsonElement searchUsers(ApiRequest req) throws ApiException {
        String keyword = keyword(req);
        List<Model.User> list = new ArrayList<>();
        for (Model.User user : store.users()) {
            if (keyword == null || contains(user.nickname, keyword)) {
                list.add(user);
            }
        }
        Model.User viewer = req.user();
        return Paging.of(req, 20).page(list, u -> 0, u -> userJson(req, u, viewer));
    }

    // ---- shops ---------------------------------------------------------------------------------

    /** Shops whose name or address holds the keyword (keyword or q): Page of Branch. */
    private JsonElement searchBranches(ApiRequest req) throws ApiException {
        String keyword = keyword(req);
        List<Model.Branch> list = new ArrayList<>();
        for (Model.Branch branch : store.branches()) {
            if (keyword == null || contains(branch.name, keyword) || contains(branch.address, keyword)) {
                list.add(branch);
            }
        }
        return Paging.of(req, 20).page(list, b -> 0, b -> {
            int articles = 0;
            for (Model.Article article : store.articles()) {
                if (article.branchId == b.id && article.status == 1) {
                    articles++;
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", b.id);
            json.addProperty("branch_name", b.name);
            json.addProperty("branch_image", req.link(b.image));
            json.addProperty("article_count", articles);
            json.addProperty("star", b.star);
            return json;
        });
    }

    /**
     * Saves the shop (branch_id) or takes it out of the favourites: {branch_id, status}. Several
     * shops (ids separated by commas, as the product module's favourite list un-collects them) are
     * each toggled, and the answer is the list of those objects.
     */
    private JsonElement toggleBranchFavorite(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        List<Model.Branch> branches = new ArrayList<>();
        for (String id : req.require("branch_id").split(",")) {
            Model.Branch branch;
            try {
                branch = store.branch(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw ApiException.badParam("参数 branch_id 无效");
            }
            if (branch == null) {
                throw ApiException.notFound("门店不存在");
            }
            branches.add(branch);
        }
        JsonArray answers = new JsonArray();
        for (Model.Branch branch : branches) {
            boolean saved = store.toggleFavorite(user.id, branch);
            JsonObject json = new JsonObject();
            json.addProperty("branch_id", branch.id);
            json.addProperty("status", saved ? 1 : 0);
            answers.add(json);
        }
        return answers.size() == 1 ? answers.get(0) : answers;
    }

    // ---- tags, report reasons, ads -------------------------------------------------------------

    /** Tags whose name holds "name" (all without), heaviest first: Page of Tags. */
    private JsonElement searchTags(ApiRequest req) throws ApiException {
        String name = req.param("name");
        List<Model.Tag> list = new ArrayList<>();
        for (Model.Tag tag : store.tags()) {
            if (name == null || contains(tag.name, name)) {
                list.add(tag);
            }
        }
        list.sort((a, b) -> Integer.compare(b.weight, a.weight));
        return Paging.of(req, 20).page(list, t -> 0, ArticleApi::tagJson);
    }

    /** The hot tags, heaviest first, and the topics of the day: TagsPage of Tags. */
    private JsonElement hotTags(ApiRequest req) throws ApiException {
        List<Model.Tag> hot = new ArrayList<>();
        JsonArray topics = new JsonArray();
        for (Model.Tag tag : store.tags()) {
            if (tag.isHot == 1) {
                hot.add(tag);
            }
            if (tag.topic) {
                topics.add(tagJson(tag));
            }
        }
        hot.sort((a, b) -> Integer.compare(b.weight, a.weight));
        JsonObject page = Paging.of(req, 20).page(hot, t -> 0, ArticleApi::tagJson);
        page.add("topics", topics);
        return page;
    }

    /** The report reasons of a type (9: articles): Page of ReportReasonEntity. */
    private JsonElement reportRules(ApiRequest req) throws ApiException {
        int type = req.requireInt("type");
        List<Model.ReportRule> rules = store.reportRules(type);
        if (rules.isEmpty()) {
            throw ApiException.badParam("参数 type 无效");
        }
        return Paging.of(req, 20).page(rules, r -> 0, r -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", r.id);
            json.addProperty("name", r.name);
            return json;
        });
    }

    /**
     * The ads of the positions asked (position: a comma-separated list): FloatAdBean, one list per
     * position key.
     */
    private JsonElement adsByPosition(ApiRequest req) throws ApiException {
        String positions = req.require("position");
        JsonObject json = new JsonObject();
        for (String position : positions.split(",")) {
            String key = position.trim();
            if (!key.matches("home_page_float|home_page_head|home_page_pop|profile_page_float")) {
                throw ApiException.badParam("不支持的广告位: " + key);
            }
            JsonArray ads = new JsonArray();
            for (Model.Ad ad : store.ads(key)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", ad.id);
                item.addProperty("title", ad.title);
                item.addProperty("pic", req.link(ad.pic));
                item.addProperty("width", ad.width);
                item.addProperty("height", ad.height);
                item.addProperty("link", req.link(ad.link));
                item.addProperty("is_need_login", ad.needLogin);
                item.addProperty("ad_need_user_identify", ad.userIdentify);
                ads.add(item);
            }
            json.add(key, ads);
        }
        return json;
    }
}
