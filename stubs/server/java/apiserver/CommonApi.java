package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The endpoints of the common module (com.welnelin.mishifeng.common.api.ApiService). The JSON keys
 * are those of the app's models in common/model.
 */
public class CommonApi {
    /** Replies shown under each top-level comment of a list, and the page size of more replies. */
    static final int REPLY_PAGE_LIMIT = 5;
    static final int MAX_COMMENT_LENGTH = 500;
    static final int MAX_FEEDBACK_LENGTH = 500;
    static final long UPLOAD_TOKEN_TTL_SECONDS = 3600;
    static final Pattern VERSION = Pattern.compile("^\\d+(\\.\\d+)*");

    private final Store store;
    /** Where the gateway finds its methods; set by register. */
    private Router router;

    public CommonApi(Store store) {
        this.store = store;
    }

    public void register(Router router) {
        this.router = router;
        router.post("common/common/authcode", this::requestAuthCode);
        router.get("open/common/bootscreen", this::bootScreen);
        router.get("open/common/qiniutoken", this::uploadToken);
        router.get("/common/gateway", this::canaryConfig);
        router.post("/common/gateway", this::postGateway);
        router.get("open/common/locate", this::locate);
        router.get("open/common/citylist", this::cityList);
        router.get("open/common/appconfig", this::appConfig);
        router.get("open/article/newcommentlist", this::newComments);
        router.get("open/common/appupdate", this::appUpdate);
        router.post("open/usergrow/sharereport", this::reportShare);
        router.get("open/article/watermarklist", this::watermarks);
        router.post("open/article/commenttogglelikes", this::toggleCommentLike);
        router.post("open/article/createcomment", this::createComment);
        router.post("open/usergrow/taskreport", this::reportTask);
        router.get("open/common/captchainit", this::initCaptcha);
        router.gateway("user.feedback", this::feedback);
        router.page("common/qrcode/image", req -> codeImage(req, BarcodeFormat.QR_CODE, 300, 300));
        router.page("common/barcode/image", req -> codeImage(req, BarcodeFormat.CODE_128, 600, 160));
    }

    // ---- code images ---------------------------------------------------------------------------

    /**
     * The content (an order's redeem number) as a PNG image of a QR code, or of a CODE 128 barcode
     * turned a quarter (the order's detail turns it back into its wide, low place).
     */
    private static Router.Page codeImage(ApiRequest req, BarcodeFormat format, int width, int height) throws ApiException {
        String content = req.require("content");
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            if (format == BarcodeFormat.CODE_128) {
                matrix.rotate90();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(matrix, "PNG", png);
            return new Router.Page("image/png", png.toByteArray());
        } catch (WriterException | IllegalArgumentException e) {
            throw ApiException.badParam("参数 content 无效");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- verification code ---------------------------------------------------------------------

    /** Sends (here: logs) a six-digit code to the mobile; login later checks it. Answers Result. */
    private JsonElement requestAuthCode(ApiRequest req) throws ApiException {
        String mobile = req.param("mobile");
        if (mobile == null) {
            throw ApiException.badParam("请输入手机号");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw ApiException.badParam("手机号格式不正确");
        }
        int type = req.requireInt("type");
        if (type <= 0) {
            throw ApiException.badParam("参数 type 无效");
        }
        if (req.param("afs_session_id") == null) {
            throw ApiException.badParam("请先完成滑动验证");
        }
        Model.AuthCode code = store.createAuthCode(mobile, type);
        if (code == null) {
            throw new ApiException(ApiException.TOO_FREQUENT,
                    "验证码发送太频繁，请" + Store.AUTH_CODE_RESEND_SECONDS + "秒后再试");
        }
        System.out.println("[authcode] " + mobile + " type " + type + ": " + code.code);
        JsonObject result = new JsonObject();
        result.addProperty("mobile", mobile);
        return result;
    }

    // ---- boot screen, watermarks ---------------------------------------------------------------

    /** The boot-screen ads showing now in the caller's zone: Page of AdLauncher. */
    private JsonElement bootScreen(ApiRequest req) throws ApiException {
        int zoneId = req.intParam("zone_id", 0);
        List<Model.BootScreen> ads = store.bootScreens(Store.now(), zoneId);
        return Paging.of(req, 20).page(ads, ad -> ad.id, ad -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", ad.id);
            json.addProperty("pic", req.link(ad.pic));
            json.addProperty("width", ad.width);
            json.addProperty("height", ad.height);
            json.addProperty("link_url", req.link(ad.linkUrl));
            json.addProperty("show_num", ad.showNum);
            return json;
        });
    }

    /** Page of WaterMarkModel. */
    private JsonElement watermarks(ApiRequest req) throws ApiException {
        return Paging.of(req, 20).page(store.watermarks(), w -> w.id, w -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", w.id);
            json.addProperty("pic", req.link(w.pic));
            json.addProperty("pic_view", req.link(w.picView));
            json.addProperty("pic_forbidden", req.link(w.picForbidden));
            json.addProperty("is_active", w.isActive);
            json.addProperty("type", w.type);
            json.addProperty("name_prefix", w.namePrefix);
            json.addProperty("x", w.x);
            json.addProperty("y", w.y);
            json.addProperty("from_msf", w.fromMsf);
            json.addProperty("from_msf_y", w.fromMsfY);
            return json;
        });
    }

    // ---- upload token --------------------------------------------------------------------------

    /**
     * A Qiniu-style upload token for the bucket of the type ("ak:sign:policy", the policy naming
     * the bucket as scope and a deadline, signed with HMAC-SHA1) and the domain the stored files
     * are read from: FileUploadToken.
     */
    private JsonElement uploadToken(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        int type = req.requireInt("type");
        Model.Upload upload = store.upload();
        Model.Bucket bucket = null;
        for (Model.Bucket candidate : upload.buckets) {
            if (candidate.type == type) {
                bucket = candidate;
            }
        }
        if (bucket == null) {
            throw ApiException.badParam("不支持的上传类型: " + type);
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket.name);
        policy.addProperty("deadline", Store.now() + UPLOAD_TOKEN_TTL_SECONDS);
        policy.addProperty("endUser", String.valueOf(user.id));
        String encodedPolicy = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        String sign = store.signUpload(encodedPolicy);
        String domain = req.link(bucket.domain);
        JsonObject json = new JsonObject();
        json.addProperty("token", upload.accessKey + ":" + sign + ":" + encodedPolicy);
        json.addProperty("domain", domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain);
        return json;
    }

    // ---- gateway -------------------------------------------------------------------------------

    private void checkAppId(ApiRequest req) throws ApiException {
        String appId = req.require("app_id");
        if (!appId.equals(store.gateway().appId)) {
            throw ApiException.badParam("app_id 无效");
        }
    }

    /** GET gateway: the client configuration (CanaryConfigModel). */
    private JsonElement canaryConfig(ApiRequest req) throws ApiException {
        checkAppId(req);
        return req.links(store.gateway().canary);
    }

    /**
     * POST gateway: runs the registered method named by "method" with the fields of biz_content
     * (a JSON object) as its params. The app reads the payload as text.
     */
    private JsonElement postGateway(ApiRequest req) throws ApiException {
        checkAppId(req);
        String method = req.require("method");
        Router.Route route = router.gatewayMethod(method);
        if (route == null) {
            throw ApiException.badParam("不支持的方法: " + method);
        }
        JsonObject biz;
        try {
            String text = req.param("biz_content");
            biz = text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw ApiException.badParam("参数 biz_content 无效");
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : biz.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            params.put(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        // The login stays that of the call itself.
        if (req.param("token") != null) {
            params.put("token", req.param("token"));
        }
        return route.handle(req.withParams(params));
    }

    /** Gateway method user.feedback: stores the feedback; answers its id. */
    private JsonElement feedback(ApiRequest req) throws ApiException {
        int type = req.intParam("type", 0);
        boolean known = false;
        JsonElement types = store.gateway().canary.get("feedback_type_list");
        if (types != null && types.isJsonArray()) {
            for (JsonElement t : types.getAsJsonArray()) {
                known |= t.getAsJsonObject().get("id").getAsInt() == type;
            }
        }
        if (!known) {
            throw ApiException.badParam("请选择问题类型");
        }
        String content = req.param("content");
        if (content == null) {
            throw ApiException.badParam("请填写反馈内容");
        }
        if (content.length() > MAX_FEEDBACK_LENGTH) {
            throw ApiException.badParam("反馈内容不能超过" + MAX_FEEDBACK_LENGTH + "字");
        }
        String mobile = req.param("mobile");
        if (mobile != null && !mobile.matches("1\\d{10}")) {
            throw ApiException.badParam("手机号格式不正确");
        }
        Model.Feedback feedback = new Model.Feedback();
        Model.User user = req.user();
        feedback.userId = user == null ? 0 : user.id;
        feedback.type = type;
        feedback.mobile = mobile;
        feedback.content = content;
        feedback.clientId = req.param("client_id");
        String images = req.param("images");
        if (images != null) {
            try {
                for (JsonElement key : JsonParser.parseString(images).getAsJsonArray()) {
                    feedback.images.add(key.getAsString());
                }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                throw ApiException.badParam("参数 images 无效");
            }
        }
        store.addFeedback(feedback);
        JsonObject json = new JsonObject();
        json.addProperty("id", feedback.id);
        return json;
    }

    // ---- cities and app config -----------------------------------------------------------------

    private static String checkLocType(ApiRequest req, boolean required) throws ApiException {
        String type = required ? req.require("loc_type") : req.param("loc_type");
        if (type != null && !type.equals("amap") && !type.equals("baidu")) {
            throw ApiException.badParam("参数 loc_type 无效");
        }
        return type;
    }

    /** The city of a location (loc_type amap or baidu, loc_code its city code or name): City. */
    private JsonElement locate(ApiRequest req) throws ApiException {
        String type = checkLocType(req, true);
        String code = req.require("loc_code");
        Model.City city = store.locate(type, code);
        if (city == null) {
            throw ApiException.notFound("当前城市暂未开通");
        }
        return cityJson(city);
    }

    /**
     * The open cities as the JSON text the app keeps (CacheUtils.saveProvince, read back as
     * Province): [{"name":province,"cities":[{"id":zone id,"name","areas":[{"id","name"}]}]}].
     */
    private JsonElement cityList(ApiRequest req) {
        JsonArray provinces = new JsonArray();
        for (Model.Province province : store.provinces()) {
            JsonArray cities = new JsonArray();
            for (Model.City city : province.cities) {
                if (city.status != 1) {
                    continue;
                }
                JsonArray areas = new JsonArray();
                for (Model.Area area : city.areas) {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", area.id);
                    a.addProperty("name", area.name);
                    areas.add(a);
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", city.id);
                c.addProperty("name", city.name);
                c.add("areas", areas);
                cities.add(c);
            }
            if (cities.size() > 0) {
                JsonObject p = new JsonObject();
                p.addProperty("name", province.name);
                p.add("cities", cities);
                provinces.add(p);
            }
        }
        return provinces;
    }

    /**
     * The app's settings (AppConfig). ip_city is the city of the location when loc_type and
     * loc_code name an known one, else the configured default (the client's address is local).
     */
    private JsonElement appConfig(ApiRequest req) throws ApiException {
        String type = checkLocType(req, false);
        String code = req.param("loc_code");
        Model.City city = type != null && code != null ? store.locate(type, code) : null;
        if (city == null) {
            city = store.defaultCity();
        }
        JsonObject config = req.links(store.appConfig()).getAsJsonObject();
        config.remove("default_city_id");
        config.addProperty("city_list_version", store.cityListVersion());
        config.add("ip_city", city == null ? null : cityJson(city));
        return config;
    }

    static JsonObject cityJson(Model.City city) {
        JsonObject json = new JsonObject();
        json.addProperty("id", city.id);
        json.addProperty("name", city.name);
        // "浙江省杭州市"; a municipality (province "上海市") is just "上海市".
        String address = city.name + "市";
        if (city.provinceName != null && !city.provinceName.startsWith(city.name)) {
            address = city.provinceName + address;
        }
        json.addProperty("address", address);
        json.addProperty("lat", city.lat);
        json.addProperty("lng", city.lng);
        json.addProperty("amap_city_id", city.amapCityId);
        json.addProperty("baidu_city_id", city.baiduCityId);
        json.addProperty("zone_id", city.id);
        json.addProperty("status", city.status);
        return json;
    }

    // ---- app update ----------------------------------------------------------------------------

    /** Compares the caller's version (common param) with the releases: AppUpdate. */
    private JsonElement appUpdate(ApiRequest req) throws ApiException {
        // "3.8.0" or "3.8.0-debug": the numbers in front count.
        Matcher m = VERSION.matcher(req.require("version"));
        if (!m.find()) {
            throw ApiException.badParam("参数 version 无效");
        }
        String version = m.group();
        String platform = req.param("platform") == null ? "android" : req.param("platform");
        Model.Release newest = null;
        boolean force = false;
        for (Model.Release release : store.releases(platform)) {
            if (compareVersions(release.version, version) > 0) {
                force |= release.force;
            }
            if (newest == null || compareVersions(release.version, newest.version) > 0) {
                newest = release;
            }
        }
        JsonObject json = new JsonObject();
        boolean canUpdate = newest != null && compareVersions(newest.version, version) > 0;
        json.addProperty("can_update", canUpdate);
        json.addProperty("force_update", canUpdate && force);
        json.addProperty("name", canUpdate ? newest.version : version);
        json.addProperty("title", canUpdate ? newest.title : null);
        json.addProperty("description", canUpdate ? newest.description : null);
        json.addProperty("url", canUpdate ? req.link(newest.url) : null);
        return json;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ---- user growth ---------------------------------------------------------------------------

    private JsonElement taskResult(boolean finish, int points, Model.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("finish", finish);
        json.addProperty("inc_point", points);
        json.addProperty("user_level_id", user == null ? 0 : store.levelOf(user));
        return json;
    }

    /**
     * Records a share (report_scene: the share task id or 0, relation_id: what was shared). A
     * logged-in user sharing for a share task finishes it and earns its points up to its daily
     * limit: UserTaskFinishModel.
     */
    private JsonElement reportShare(ApiRequest req) throws ApiException {
        String scene = req.require("report_scene");
        Model.User user = req.user();
        store.addShareReport(user == null ? 0 : user.id, scene, req.param("relation_id"));
        Model.Task task = scene.matches("\\d{1,9}") ? store.task(Integer.parseInt(scene)) : null;
        if (user == null || task == null || !"share".equals(task.kind)) {
            return taskResult(false, 0, user);
        }
        return taskResult(true, store.completeTask(user, task), user);
    }

    /** A finished task (task_id; a browse countdown ran out): UserTaskFinishModel. */
    private JsonElement reportTask(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        int taskId = req.requireInt("task_id");
        Model.Task task = store.task(taskId);
        if (task == null) {
            throw ApiException.notFound("任务不存在");
        }
        return taskResult(true, store.completeTask(user, task), user);
    }

    // ---- captcha -------------------------------------------------------------------------------

    /** The slide captcha settings with a new token prefix: CaptchaInitEntity. */
    private JsonElement initCaptcha(ApiRequest req) {
        Model.Captcha captcha = store.captcha();
        JsonObject json = new JsonObject();
        json.addProperty("app_key", captcha.appKey);
        json.addProperty("scene", captcha.scene);
        json.addProperty("dwd_appid", captcha.dwdAppid);
        json.addProperty("prefix_token", store.newCaptchaToken());
        json.addProperty("url", req.link(captcha.url));
        return json;
    }

    // ---- comments ------------------------------------------------------------------------------

    /**
     * The comments of an article (id), newest first, each with its first replies; with reply_pid
     * the replies under that comment, oldest first: Page of Comment.
     */
    private JsonElement newComments(ApiRequest req) throws ApiException {
        long articleId = req.requireLong("id");
        if (store.article(articleId) == null) {
            throw ApiException.notFound("笔记不存在");
        }
        Model.User viewer = req.user();
        long replyPid = req.longParam("reply_pid", 0);
        if (replyPid < 0) {
            throw ApiException.badParam("参数 reply_pid 无效");
        }
        if (replyPid > 0) {
            Model.Comment parent = store.comment(replyPid);
            if (parent == null || parent.articleId != articleId || parent.replyPid != 0) {
                throw ApiException.notFound("评论不存在");
            }
            return Paging.of(req, REPLY_PAGE_LIMIT).page(store.replies(replyPid), c -> c.id,
                    c -> commentJson(req, c, viewer));
        }
        return Paging.of(req, 20).page(store.topComments(articleId), c -> c.id, c -> {
            JsonObject json = commentJson(req, c, viewer);
            List<Model.Comment> replies = store.replies(c.id);
            JsonArray list = new JsonArray();
            for (Model.Comment reply : replies.subList(0, Math.min(REPLY_PAGE_LIMIT, replies.size()))) {
                list.add(commentJson(req, reply, viewer));
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("total_cnt", replies.size());
            sub.addProperty("total_page", (replies.size() + REPLY_PAGE_LIMIT - 1) / REPLY_PAGE_LIMIT);
            sub.addProperty("page_limit", REPLY_PAGE_LIMIT);
            sub.add("list", list);
            json.add("sub_comment", sub);
            return json;
        });
    }

    private JsonObject commentJson(ApiRequest req, Model.Comment c, Model.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("article_id", c.articleId);
        json.addProperty("user_id", c.userId);
        json.addProperty("content", c.content);
        json.addProperty("likes_num", store.likeCount(c));
        json.addProperty("created_at", c.createdAt);
        json.addProperty("is_like_comment", viewer != null && store.isLiked(viewer.id, c) ? 1 : 0);
        json.addProperty("status", c.status);
        json.addProperty("is_display", 1);
        json.addProperty("reply_to", c.replyTo);
        json.addProperty("reply_pid", c.replyPid);
        json.add("userinfo", userInfo(req, c.userId));
        if (c.replyPid != 0 && c.replyTo != 0) {
            json.add("reply_userinfo", userInfo(req, c.replyTo));
        }
        return json;
    }

    /** Comment.UserinfoEntity: both key pairs (nickname/avatar and user_nickname/user_avatar). */
    private JsonObject userInfo(ApiRequest req, long userId) {
        Model.User user = store.user(userId);
        String nickname = user == null ? "用户" + userId : user.nickname;
        String avatar = user == null ? null : req.link(user.avatar);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", userId);
        json.addProperty("level_id", user == null ? 0 : store.levelOf(user));
        json.addProperty("nickname", nickname);
        json.addProperty("avatar", avatar);
        json.addProperty("quality_user", user == null ? 0 : user.qualityUser);
        json.addProperty("user_nickname", nickname);
        json.addProperty("user_avatar", avatar);
        return json;
    }

    /**
     * A new comment on an article (id, content), or a reply (reply_pid: the comment, reply_to: the
     * user answered; a reply to a reply goes under the top-level comment). The user's first comment
     * on an article earns the interaction honey: SubmitCommentResponse.
     */
    private JsonElement createComment(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        long articleId = req.requireLong("id");
        Model.Article article = store.article(articleId);
        if (article == null) {
            throw ApiException.notFound("笔记不存在");
        }
        String content = req.param("content");
        if (content == null) {
            throw ApiException.badParam("评论内容不能为空");
        }
        if (content.codePointCount(0, content.length()) > MAX_COMMENT_LENGTH) {
            throw ApiException.badParam("评论内容不能超过" + MAX_COMMENT_LENGTH + "字");
        }
        long replyPid = req.longParam("reply_pid", 0);
        long replyTo = 0;
        if (replyPid < 0) {
            throw ApiException.badParam("参数 reply_pid 无效");
        }
        if (replyPid > 0) {
            Model.Comment target = store.comment(replyPid);
            if (target == null || target.articleId != articleId || target.status != 1) {
                throw ApiException.notFound("回复的评论不存在");
            }
            replyPid = target.replyPid != 0 ? target.replyPid : target.id;
            replyTo = req.longParam("reply_to", target.userId);
            if (store.user(replyTo) == null) {
                throw ApiException.badParam("参数 reply_to 无效");
            }
        }
        int honey = 0;
        if (!store.hasCommented(user.id, articleId)) {
            JsonObject rewards = store.appConfig().getAsJsonObject("honey");
            honey = rewards != null && rewards.has("article_interactive") ? rewards.get("article_interactive").getAsInt() : 0;
            store.addPoints(user, honey);
        }
        Model.Comment comment = store.addComment(articleId, user.id, content, replyPid, replyTo);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(comment.id));
        json.addProperty("user_id", String.valueOf(user.id));
        json.addProperty("reply_to", String.valueOf(comment.replyTo));
        json.addProperty("nickname", user.nickname);
        json.addProperty("content", comment.content);
        json.addProperty("status", comment.status);
        json.addProperty("avatar", req.link(user.avatar));
        json.addProperty("reply_pid", String.valueOf(comment.replyPid));
        json.addProperty("honey", honey);
        json.addProperty("article_user_id", String.valueOf(article.userId));
        json.addProperty("article_id", String.valueOf(articleId));
        json.addProperty("comment_num", String.valueOf(store.commentCount(articleId)));
        return json;
    }

    /** Likes a comment (comment_id) for the user, or takes the like back: LikeOrDislikeComment. */
    private JsonElement toggleCommentLike(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        Model.Comment comment = store.comment(req.requireLong("comment_id"));
        if (comment == null || comment.status != 1) {
            throw ApiException.notFound("评论不存在");
        }
        store.toggleLike(user.id, comment);
        JsonObject json = new JsonObject();
        json.addProperty("likes_num", store.likeCount(comment));
        return json;
    }
}
