package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of the publish module (publish/api/PublishApiService): shop categories, creating a
 * shop, the location search of the publish screens (open/search/branch with amap=1, in front of
 * the article module's shop search), creating and editing articles with the data the editor starts
 * from, and the upload of a video (credentials, the upload address itself, confirmation). The JSON
 * keys are those of the app's models (publish/model, common ArticleLocal and BranchLocation).
 * Articles go to the shared Store, where the article module's endpoints read them.
 */
class PublishApi {
    static final int TITLE_MIN = 5;
    static final int TITLE_MAX = 25;
    static final int MAX_TAGS = 3;
    static final int MAX_PICS = 9;
    static final int SHOP_NAME_MAX = 30;

    private final Store store;
    private final PublishData data = PublishData.fromClasspath();

    PublishApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("open/branch/catlist", this::categories);
        router.post("open/branch/create", this::createShop);
        router.wrap("GET", "open/search/branch", shops -> req -> "1".equals(req.param("amap")) ? locations(req) : shops.handle(req));
        router.get("open/article/initdata", this::initData);
        router.post("open/article/create", req -> saveArticle(req, false));
        router.post("open/article/update", req -> saveArticle(req, true));
        router.get("open/video/getuploadauth", this::uploadAuth);
        router.put("open/video/upload", this::receiveVideo);
        router.post("open/video/uploadconfirm", this::confirmVideo);
    }

    // ---- shops ---------------------------------------------------------------------------------

    /** The shop categories, first the heaviest: ShopCatList. */
    private JsonElement categories(ApiRequest req) {
        List<PublishData.Category> list = new ArrayList<>(data.categories);
        list.sort(Comparator.comparingInt((PublishData.Category c) -> c.weight).reversed());
        JsonArray items = new JsonArray();
        for (PublishData.Category category : list) {
            items.add(categoryJson(category));
        }
        JsonObject json = new JsonObject();
        json.add("list", items);
        return json;
    }

    private static JsonObject categoryJson(PublishData.Category category) {
        JsonObject json = new JsonObject();
        json.addProperty("id", category.id);
        json.addProperty("name", category.name);
        json.addProperty("weight", category.weight);
        return json;
    }

    /**
     * Creates a shop the logged-in user typed in: branch_name, cat_id (0: not known), zone_id (a
     * city), district_id (0 or an area of the city), address, contactor, mobile. ShopResult with
     * the id articles name it by (branch_tmp_id).
     */
    private JsonElement createShop(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        String name = req.param("branch_name");
        if (name == null) {
            throw ApiException.badParam("请输入店铺名称");
        }
        if (name.length() > SHOP_NAME_MAX) {
            throw ApiException.badParam("店铺名称不能超过" + SHOP_NAME_MAX + "个字");
        }
        int catId = req.intParam("cat_id", 0);
        if (catId != 0 && data.category(catId) == null) {
            throw ApiException.badParam("请选择店铺类型");
        }
        Model.City city = store.city(req.intParam("zone_id", 0));
        if (city == null) {
            throw ApiException.badParam("请选择城市");
        }
        int districtId = req.intParam("district_id", 0);
        if (districtId != 0 && city.areas.stream().noneMatch(a -> a.id == districtId)) {
            throw ApiException.badParam("参数 district_id 无效");
        }
        String address = req.param("address");
        if (address == null) {
            throw ApiException.badParam("请输入详细地址");
        }
        String mobile = req.param("mobile");
        if (mobile != null && !mobile.matches("[0-9+\\- ]{5,20}")) {
            throw ApiException.badParam("联系电话无效");
        }
        PublishData.TmpShop shop = new PublishData.TmpShop();
        shop.userId = user.id;
        shop.name = name;
        shop.catId = catId;
        shop.zoneId = city.id;
        shop.districtId = districtId;
        shop.address = address;
        shop.contactor = req.param("contactor");
        shop.mobile = mobile;
        data.addTmpShop(shop);
        JsonObject json = new JsonObject();
        json.addProperty("id", shop.id);
        return json;
    }

    /**
     * The location search of the publish screens (amap=1): the shops whose name or address holds q,
     * all of them without q, or with q as "lat,lng" all of them nearest first (with their distance
     * in metres) and the areas of the nearest city as "near". The logged-in user's own created
     * shops come first (id 0, branchTmpId). LocationPageModel.
     */
    private JsonElement locations(ApiRequest req) throws ApiException {
        String q = req.param("q");
        double[] point = q == null ? null : parsePoint(q);
        Model.User user = req.user();
        List<JsonObject> items = new ArrayList<>();
        if (user != null) {
            for (PublishData.TmpShop shop : data.tmpShops(user.id)) {
                if (point != null || q == null || contains(shop.name, q) || contains(shop.address, q)) {
                    items.add(tmpShopJson(shop));
                }
            }
        }
        List<Model.Branch> shops = new ArrayList<>();
        for (Model.Branch branch : store.branches()) {
            if (point != null || q == null || contains(branch.name, q) || contains(branch.address, q)) {
                shops.add(branch);
            }
        }
        if (point != null) {
            shops.sort(Comparator.comparingDouble(b -> distance(point[0], point[1], b.lat, b.lng)));
        }
        for (Model.Branch branch : shops) {
            JsonObject json = branchJson(req, branch);
            if (point != null) {
                json.addProperty("distance", Math.round(distance(point[0], point[1], branch.lat, branch.lng)));
            }
            items.add(json);
        }
        JsonObject page = Paging.of(req, 20).page(items, i -> 0, i -> i);
        JsonArray near = new JsonArray();
        if (point != null) {
            Model.City city = nearestCity(point[0], point[1]);
            for (Model.Area area : city == null ? new ArrayList<Model.Area>() : city.areas) {
                JsonObject json = new JsonObject();
                json.addProperty("id", area.id);
                json.addProperty("name", area.name);
                json.addProperty("zone_id", city.id);
                json.addProperty("lat", city.lat);
                json.addProperty("lng", city.lng);
                near.add(json);
            }
        }
        page.add("near", near);
        return page;
    }

    /** "lat,lng" as two numbers, or null for search words. */
    private static double[] parsePoint(String q) {
        String[] parts = q.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Model.City nearestCity(double lat, double lng) {
        Model.City nearest = null;
        for (Model.City city : store.cities()) {
            if (nearest == null || distance(lat, lng, city.lat, city.lng) < distance(lat, lng, nearest.lat, nearest.lng)) {
                nearest = city;
            }
        }
        return nearest;
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** A shop as the app's BranchLocation; its zone is the city it lies nearest to. */
    private JsonObject branchJson(ApiRequest req, Model.Branch branch) {
        Model.City city = nearestCity(branch.lat, branch.lng);
        JsonObject json = new JsonObject();
        json.addProperty("id", branch.id);
        json.addProperty("branch_name", branch.name);
        json.addProperty("branch_head_pic", req.link(branch.image));
        json.addProperty("address", branch.address);
        json.addProperty("phone", branch.phone);
        json.addProperty("lat", branch.lat);
        json.addProperty("lng", branch.lng);
        json.addProperty("zone_id", city == null ? 0 : city.id);
        json.addProperty("status", 1);
        return json;
    }

    /** A created shop as the app's BranchLocation: no id of its own, branchTmpId instead. */
    private JsonObject tmpShopJson(PublishData.TmpShop shop) {
        JsonObject json = new JsonObject();
        json.addProperty("id", 0);
        json.addProperty("branchTmpId", shop.id);
        json.addProperty("branch_name", shop.name);
        json.addProperty("address", shop.address);
        json.addProperty("zone_id", shop.zoneId);
        json.addProperty("contactor", shop.contactor);
        json.addProperty("phone", shop.mobile);
        PublishData.Category category = data.category(shop.catId);
        if (category != null) {
            json.add("cat_info", categoryJson(category));
        }
        return json;
    }

    // ---- articles ------------------------------------------------------------------------------

    private JsonObject wordsJson() {
        JsonObject honey = store.appConfig().getAsJsonObject("honey");
        JsonObject json = new JsonObject();
        json.addProperty("min", data.words.min);
        json.addProperty("middle", data.words.middle);
        json.addProperty("max", data.words.max);
        json.addProperty("publish_honey", honey(honey, "article_publish"));
        json.addProperty("recommend_honey", honey(honey, "article_recommend"));
        return json;
    }

    private static int honey(JsonObject rewards, String key) {
        return rewards != null && rewards.has(key) ? rewards.get(key).getAsInt() : 0;
    }

    /**
     * What the editor starts from (ArticleConfig): the length limits ("words"), the shop of
     * branch_id ("branch") and, for article_id, the logged-in author's article ("article", as the
     * app's ArticleLocal). Orders are not this module's; order_id and activity_id add nothing.
     */
    private JsonElement initData(ApiRequest req) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("words", wordsJson());
        long branchId = req.longParam("branch_id", 0);
        if (branchId > 0) {
            Model.Branch branch = store.branch(branchId);
            if (branch == null) {
                throw ApiException.notFound("门店不存在");
            }
            json.add("branch", branchJson(req, branch));
        }
        if (req.param("article_id") != null) {
            Model.User user = req.requireUser();
            Model.Article article = ownArticle(user, req.requireLong("article_id"));
            json.add("article", articleLocalJson(req, article));
        }
        return json;
    }

    private Model.Article ownArticle(Model.User user, long id) throws ApiException {
        Model.Article article = store.article(id);
        if (article == null) {
            throw ApiException.notFound("笔记不存在或已被删除");
        }
        if (article.userId != user.id) {
            throw ApiException.badParam("只能编辑自己的笔记");
        }
        return article;
    }

    /** An article as the editor edits it (the app's ArticleLocal); star is ten per bee. */
    private JsonObject articleLocalJson(ApiRequest req, Model.Article article) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(article.id));
        json.addProperty("title", article.title);
        json.addProperty("content", article.content);
        json.addProperty("star", article.star);
        JsonArray pics = new JsonArray();
        for (Model.Pic pic : article.pics) {
            JsonObject item = new JsonObject();
            item.addProperty("pic", req.link(pic.pic));
            item.addProperty("width", pic.width);
            item.addProperty("height", pic.height);
            pics.add(item);
        }
        json.add("pic_list", pics);
        JsonArray tags = new JsonArray();
        for (int tagId : article.tagIds) {
            Model.Tag tag = store.tag(tagId);
            if (tag != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", tag.id);
                item.addProperty("name", tag.name);
                tags.add(item);
            }
        }
        json.add("tag_list", tags);
        Model.Branch branch = store.branch(article.branchId);
        if (branch != null) {
            JsonObject location = branchJson(req, branch);
            json.addProperty("branch_id", branch.id);
            json.addProperty("branch_name", branch.name);
            json.addProperty("address", branch.address);
            json.addProperty("zone_id", location.get("zone_id").getAsString());
        } else if (article.branchTmpName != null) {
            json.addProperty("branch_name", article.branchTmpName);
        }
        if (article.videoId != null) {
            json.addProperty("video_id", article.videoId);
            Model.Pic cover = article.pics.isEmpty() ? null : article.pics.get(0);
            json.addProperty("pic", cover == null ? null : req.link(cover.pic));
        }
        return json;
    }

    /**
     * Creates an article of the logged-in user, or (update) changes one of theirs (article_id):
     * title (5 to 25 characters), content (as long as the limits say), star (10 to 50: ten per bee of
     * the rating bar), pic_list
     * (JSON [{pic, width, height}], up to 9) or video_id (an upload of theirs, confirmed), tag_list
     * (the app's tags as JSON, up to 3; a tag without id is made), branch_id (a shop) or
     * branch_tmp_id (a shop they created), order_id, activity_id. A new article is shown at once
     * and earns the publish honey, and the first article of a shop the first-of-shop honey.
     * ArticleResult: id and the tip shown.
     */
    private JsonElement saveArticle(ApiRequest req, boolean update) throws ApiException {
        Model.User user = req.requireUser();
        Model.Article old = update ? ownArticle(user, req.requireLong("article_id")) : null;
        if (old != null && old.recommend == 1) {
            throw ApiException.badParam("官方精选笔记不支持再编辑");
        }
        String title = req.param("title");
        if (title == null || title.length() < TITLE_MIN || title.length() > TITLE_MAX) {
            throw ApiException.badParam("标题需要" + TITLE_MIN + "到" + TITLE_MAX + "个字");
        }
        String content = req.params().getOrDefault("content", "").trim();
        if (content.length() < data.words.min) {
            throw ApiException.badParam("正文至少需要" + data.words.min + "个字");
        }
        if (content.length() > data.words.max) {
            throw ApiException.badParam("正文最多" + data.words.max + "个字");
        }
        // The rating bar's value: ten per bee, one to five bees.
        int star = req.intParam("star", 0);
        if (star < 10 || star > 50 || star % 10 != 0) {
            throw ApiException.badParam("请选择推荐指数");
        }
        Model.Article article = new Model.Article();
        article.userId = user.id;
        article.title = title;
        article.content = content;
        article.star = star;
        article.pics = pics(req.param("pic_list"));
        String videoId = req.param("video_id");
        if (videoId != null) {
            boolean ownVideo = old != null && videoId.equals(old.videoId);
            PublishData.Upload upload = data.upload(videoId);
            if (!ownVideo && (upload == null || upload.userId != user.id || !data.isConfirmed(upload))) {
                throw ApiException.badParam("视频未上传完成");
            }
            article.videoId = videoId;
            article.mediaType = 2;
            if (article.pics.isEmpty() && ownVideo) {
                article.pics = old.pics;
            }
        } else if (article.pics.isEmpty()) {
            throw ApiException.badParam("请至少上传一张图片");
        }
        article.tagIds = tags(req.param("tag_list"));
        long branchId = req.longParam("branch_id", 0);
        int branchTmpId = req.intParam("branch_tmp_id", 0);
        if (branchId > 0) {
            if (store.branch(branchId) == null) {
                throw ApiException.notFound("门店不存在");
            }
            article.branchId = branchId;
        } else if (branchTmpId > 0) {
            PublishData.TmpShop shop = data.tmpShop(branchTmpId);
            if (shop == null || shop.userId != user.id) {
                throw ApiException.notFound("门店不存在");
            }
            article.branchTmpName = shop.name;
        }
        long activityId = req.longParam("activity_id", 0);
        if (activityId > 0) {
            if (store.activity(activityId) == null) {
                throw ApiException.notFound("活动不存在");
            }
            article.activityIds.add(activityId);
        }
        article.orderId = req.longParam("order_id", 0);
        if (old != null) {
            article.id = old.id;
            article.createdAt = old.createdAt;
            article.status = old.status;
            article.categoryId = old.categoryId;
            article.highQuality = old.highQuality;
            article.likedBy = old.likedBy;
            article.favoritedBy = old.favoritedBy;
            store.saveArticle(article);
            return articleResult(article, "编辑成功");
        }
        boolean firstOfShop = (article.branchId > 0 || article.branchTmpName != null) && store.articles().stream()
                .noneMatch(a -> article.branchId > 0 ? a.branchId == article.branchId
                        : article.branchTmpName.equals(a.branchTmpName));
        store.saveArticle(article);
        JsonObject rewards = store.appConfig().getAsJsonObject("honey");
        int honey = honey(rewards, "article_publish") + (firstOfShop ? honey(rewards, "article_branch_first") : 0);
        store.addPoints(user, honey);
        return articleResult(article, honey > 0 ? "发布成功，获得" + honey + "g蜂蜜" : "发布成功");
    }

    private static JsonObject articleResult(Model.Article article, String tip) {
        JsonObject json = new JsonObject();
        json.addProperty("id", article.id);
        json.addProperty("publish_tip", tip);
        return json;
    }

    /** The pictures of pic_list: [{pic, width, height}], a picture's uploaded key read as its link. */
    private List<Model.Pic> pics(String picList) throws ApiException {
        List<Model.Pic> pics = new ArrayList<>();
        if (picList == null) {
            return pics;
        }
        try {
            for (JsonElement element : JsonParser.parseString(picList).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("pic") || item.get("pic").isJsonNull() || item.get("pic").getAsString().trim().isEmpty()) {
                    throw ApiException.badParam("参数 pic_list 无效");
                }
                Model.Pic pic = new Model.Pic();
                pic.pic = store.imageLink(item.get("pic").getAsString().trim());
                pic.width = item.has("width") ? item.get("width").getAsInt() : 0;
                pic.height = item.has("height") ? item.get("height").getAsInt() : 0;
                pics.add(pic);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            throw ApiException.badParam("参数 pic_list 无效");
        }
        if (pics.size() > MAX_PICS) {
            throw ApiException.badParam("最多上传" + MAX_PICS + "张图片");
        }
        return pics;
    }

    /** The tag ids of tag_list: known tags by id, tags the user made (id 0) by name. */
    private List<Integer> tags(String tagList) throws ApiException {
        List<Integer> ids = new ArrayList<>();
        if (tagList == null) {
            return ids;
        }
        try {
            for (JsonElement element : JsonParser.parseString(tagList).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                int id = item.has("id") ? item.get("id").getAsInt() : 0;
                String name = item.has("name") && !item.get("name").isJsonNull() ? item.get("name").getAsString().trim() : "";
                Model.Tag tag = id > 0 ? store.tag(id) : name.isEmpty() ? null : store.addTag(name);
                if (tag == null) {
                    throw ApiException.badParam("标签不存在");
                }
                if (!ids.contains(tag.id)) {
                    ids.add(tag.id);
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            throw ApiException.badParam("参数 tag_list 无效");
        }
        if (ids.size() > MAX_TAGS) {
            throw ApiException.badParam("最多添加" + MAX_TAGS + "个标签");
        }
        return ids;
    }

    // ---- video upload --------------------------------------------------------------------------

    /**
     * Starts the upload of a video (title, file_name) for the logged-in user: VideoUploadInfo with
     * the new video_id, the upload address (this server's open/video/upload, signed, for an hour)
     * and the upload auth.
     */
    private JsonElement uploadAuth(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        String fileName = req.require("file_name");
        PublishData.Upload upload = data.addUpload(user.id, req.param("title"), fileName);
        JsonObject json = new JsonObject();
        json.addProperty("video_id", upload.videoId);
        json.addProperty("upload_address", req.baseUrl + "open/video/upload?video_id=" + upload.videoId + "&sign=" + upload.sign);
        json.addProperty("upload_auth", upload.sign);
        return json;
    }

    /** The file of an upload (PUT to the upload address, the file as the body). */
    private JsonElement receiveVideo(ApiRequest req) throws ApiException {
        PublishData.Upload upload = data.upload(req.require("video_id"));
        if (upload == null || !upload.sign.equals(req.param("sign"))) {
            throw ApiException.badParam("上传地址无效");
        }
        if (Store.now() > upload.expiresAt) {
            throw ApiException.badParam("上传凭证已过期");
        }
        ApiRequest.FilePart body = req.file("body");
        if (body == null || body.bytes.length == 0) {
            throw ApiException.badParam("没有收到视频文件");
        }
        data.received(upload, body.bytes.length);
        JsonObject json = new JsonObject();
        json.addProperty("video_id", upload.videoId);
        json.addProperty("size", body.bytes.length);
        return json;
    }

    /** Confirms the logged-in user's upload (video_id) once its file came: VideoUploadInfo. */
    private JsonElement confirmVideo(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        PublishData.Upload upload = data.upload(req.require("video_id"));
        if (upload == null || upload.userId != user.id) {
            throw ApiException.notFound("视频不存在");
        }
        if (!data.confirm(upload)) {
            throw ApiException.badParam("视频尚未上传完成");
        }
        JsonObject json = new JsonObject();
        json.addProperty("video_id", upload.videoId);
        return json;
    }
}
