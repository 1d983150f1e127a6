package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the video module (video/api/VideoService) that the article module has not:
 * the pages of the full-screen video list and the play credentials of a video. The list is made of
 * the store's video articles (media type 2); keys are those of the app's VideoItem and
 * VideoPlayAuth. Article detail and the share QR code are ArticleApi's.
 */
class VideoApi {
    /** List types paged by cursor (the article to go on from): 1 the feed, 6 a shop's videos. */
    static final String TYPE_FEED = "1";
    static final String TYPE_SHOP = "6";

    private final Store store;

    VideoApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("open/video/lists", this::videoList);
        router.get("open/video/getplayauth", this::playAuth);
    }

    /**
     * The videos to swipe through from an article (article_id), newest first: type 1 all shown
     * videos, 6 those of branch_id; both paged by page_cursor (an article id; with
     * page_cursor_first=1 the page starts at it, else after it) and answer the page_cursor to go
     * on from. Other types page by page_num, through the videos of inquiry_user_id when given.
     * The viewer's own videos count while in review. Page of VideoItem.
     */
    private JsonElement videoList(ApiRequest req) throws ApiException {
        Model.Article start = store.article(req.requireLong("article_id"));
        if (start == null) {
            throw ApiException.notFound("笔记不存在或已被删除");
        }
        String type = req.param("type") == null ? TYPE_FEED : req.param("type");
        Model.User viewer = req.user();
        long branchId = req.longParam("branch_id", 0);
        long userId = req.longParam("inquiry_user_id", 0);
        List<Model.Article> videos = new ArrayList<>();
        for (Model.Article article : store.articles()) {
            boolean visible = article.status == 1 || (viewer != null && viewer.id == article.userId && article.status != 5);
            if (article.mediaType != 2 || !visible) {
                continue;
            }
            if (TYPE_SHOP.equals(type) && branchId > 0 && article.branchId != branchId) {
                continue;
            }
            if (!TYPE_FEED.equals(type) && !TYPE_SHOP.equals(type) && userId > 0 && article.userId != userId) {
                continue;
            }
            videos.add(article);
        }
        if (!TYPE_FEED.equals(type) && !TYPE_SHOP.equals(type)) {
            return Paging.of(req, 20).page(videos, a -> a.id, a -> videoJson(req, a));
        }
        long cursor = req.longParam("page_cursor", start.id);
        boolean inclusive = "1".equals(req.param("page_cursor_first"));
        int limit = req.intParam("page_limit", 20);
        if (limit < 1 || limit > Paging.MAX_LIMIT) {
            throw ApiException.badParam("参数 page_limit 须在 1 到 " + Paging.MAX_LIMIT + " 之间");
        }
        int from = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).id == cursor) {
                from = inclusive ? i : i + 1;
                break;
            }
        }
        int to = Math.min(videos.size(), from + limit);
        JsonArray list = new JsonArray();
        for (Model.Article article : videos.subList(from, to)) {
            list.add(videoJson(req, article));
        }
        int page = Math.max(1, req.intParam("page_num", 1));
        JsonObject json = new JsonObject();
        json.add("list", list);
        json.addProperty("page_cursor", to > from ? String.valueOf(videos.get(to - 1).id) : String.valueOf(cursor));
        json.addProperty("total_page", to < videos.size() ? page + 1 : page);
        json.addProperty("total_count", videos.size());
        return json;
    }

    /** A video article as the app's VideoItem. */
    private JsonObject videoJson(ApiRequest req, Model.Article article) {
        Model.User author = store.user(article.userId);
        Model.Branch branch = store.branch(article.branchId);
        Model.Pic cover = article.pics.isEmpty() ? null : article.pics.get(0);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(article.id));
        json.addProperty("video_id", article.videoId);
        json.addProperty("user_id", String.valueOf(article.userId));
        json.addProperty("nickname", author == null ? null : author.nickname);
        json.addProperty("avatar", author == null ? null : req.link(author.avatar));
        json.addProperty("level_id", author == null ? 0 : store.levelOf(author));
        json.addProperty("title", article.title);
        json.addProperty("content", article.content);
        json.addProperty("thumbnail", cover == null ? null : req.link(cover.pic));
        json.addProperty("width", cover == null ? 0 : cover.width);
        json.addProperty("height", cover == null ? 0 : cover.height);
        json.addProperty("branch_id", branch == null ? 0 : branch.id);
        json.addProperty("branch_name", branch == null ? article.branchTmpName : branch.name);
        json.addProperty("activity_id", article.activityIds.isEmpty() ? 0 : article.activityIds.get(0));
        json.addProperty("recommend", article.recommend);
        return json;
    }

    /**
     * The play credential of a video (video_id) of a shown article, or of the viewer's own:
     * VideoPlayAuth with one item. It names the video and the viewer, and lasts an hour.
     */
    private JsonElement playAuth(ApiRequest req) throws ApiException {
        String videoId = req.require("video_id");
        Model.User viewer = req.user();
        Model.Article article = null;
        for (Model.Article candidate : store.articles()) {
            boolean visible = candidate.status == 1 || (viewer != null && viewer.id == candidate.userId && candidate.status != 5);
            if (videoId.equals(candidate.videoId) && visible) {
                article = candidate;
            }
        }
        if (article == null) {
            throw ApiException.notFound("视频不存在");
        }
        JsonObject item = new JsonObject();
        item.addProperty("video_id", videoId);
        item.addProperty("play_auth", "vod:" + videoId + ":" + (viewer == null ? 0 : viewer.id) + ":" + (Store.now() + 3600));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject json = new JsonObject();
        json.add("list", list);
        return json;
    }
}
