/*
 * Builds every record from the seed at construction, starting the comment and coupon counters one
 * past the highest seeded id and drawing a fresh random key for upload signatures. Users, articles
 * and tags take the highest present id plus one (the first added user gets 1001), while reports
 * and feedback are numbered by list size. Verification codes are keyed by mobile and purpose, so a
 * new code replaces the old one and a successful check removes it. Each toggle adds or removes a
 * user id in a like, favourite or follow list and returns the new state.
 */
package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's state, seeded from seed.json and kept in memory. Every method is synchronized, so
 * the handlers of all modules may share one store across request threads. Lists handed out are
 * copies.
 */
public class Store {
    /** Days of task records count in China time, as the app's users live there. */
    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    static final long AUTH_CODE_TTL_SECONDS = 10 * 60;
    static final long AUTH_CODE_RESEND_SECONDS = 60;

    private final SecureRandom random = new SecureRandom();
    private final Model.Seed seed;
    private final Map<Long, Model.User> users = new LinkedHashMap<>();
    private final Map<String, Model.Session> sessions = new LinkedHashMap<>();
    private final Map<Long, Model.Article> articles = new LinkedHashMap<>();
    private final Map<Long, Model.Comment> comments = new LinkedHashMap<>();
    private final Map<String, Model.AuthCode> authCodes = new LinkedHashMap<>();
    private final Set<String> captchaTokens = new HashSet<>();
    private final List<Model.TaskRecord> taskRecords = new ArrayList<>();
    private final List<Model.ShareReport> shareReports = new ArrayList<>();
    private final List<Model.Feedback> feedbacks = new ArrayList<>();
    private final List<Model.Report> reports = new ArrayList<>();
    /** Wrong redeem codes a user entered since the last success or verification. */
    private final Map<Long, Integer> redeemFailures = new LinkedHashMap<>();
    private int nextCouponId;
    /** Signs upload tokens; made anew at each start, so tokens of an earlier run are void. */
    private final byte[] uploadSecret = new byte[20];
    /** The files uploaded through the storage replacement, by key. */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private long nextCommentId;

    Store(Model.Seed seed) {
        this.seed = seed;
        for (Model.User user : seed.users) {
            users.put(user.id, user);
        }
        for (Model.Session session : seed.sessions) {
            sessions.put(session.token, session);
        }
        for (Model.Article article : seed.articles) {
            articles.put(article.id, article);
        }
        for (Model.Comment comment : seed.comments) {
            comments.put(comment.id, comment);
            nextCommentId = Math.max(nextCommentId, comment.id);
        }
        nextCommentId++;
        for (Model.Coupon coupon : seed.coupons) {
            nextCouponId = Math.max(nextCouponId, coupon.id);
        }
        nextCouponId++;
        random.nextBytes(uploadSecret);
    }

    /** Reads the seed from the class path ("seed.json", the root of stubs/server/data). */
    public static Store fromClasspath() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            return load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    public static Store load(Reader reader) {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        return new Store(gson.fromJson(reader, Model.Seed.class));
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- configuration -------------------------------------------------------------------

    synchronized JsonObject appConfig() {
        return seed.app.deepCopy();
    }

    synchronized Model.Gateway gateway() {
        return seed.gateway;
    }

    synchronized Model.Captcha captcha() {
        return seed.captcha;
    }

    synchronized Model.Upload upload() {
        return seed.upload;
    }

    synchronized List<Model.Release> releases(String platform) {
        List<Model.Release> list = new ArrayList<>();
        for (Model.Release release : seed.releases) {
            if (release.platform == null || release.platform.equals(platform)) {
                list.add(release);
            }
        }
        return list;
    }

    /** The signature of an upload token's encoded policy: HMAC-SHA1 with this run's key, URL-safe Base64. */
    String signUpload(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps an uploaded file under its key; false when the key holds other bytes (none is overwritten). */
    synchronized boolean putUpload(String key, byte[] bytes) {
        byte[] held = uploads.putIfAbsent(key, bytes);
        return held == null || Arrays.equals(held, bytes);
    }

    /** The uploaded file of the key; null when none was uploaded. */
    public synchronized byte[] uploaded(String key) {
        return uploads.get(key);
    }

    /** An uploaded image's key read from the image bucket's domain; a link stays as it is. */
    String imageLink(String key) {
        if (key.startsWith("http://") || key.startsWith("https://") || key.startsWith("{base}")) {
            return key;
        }
        for (Model.Bucket bucket : upload().buckets) {
            if (bucket.type == 2) {
                String domain = bucket.domain.endsWith("/") ? bucket.domain : bucket.domain + "/";
                return domain + key.replaceFirst("^/+", "");
            }
        }
        return key;
    }

    // ---- cities ----------------------------------------------------------------------------

    synchronized List<Model.Province> provinces() {
        return new ArrayList<>(seed.provinces);
    }

    synchronized List<Model.City> cities() {
        List<Model.City> list = new ArrayList<>();
        for (Model.Province province : seed.provinces) {
            for (Model.City city : province.cities) {
                if (city.provinceName == null) {
                    city.provinceName = province.name;
                }
                list.add(city);
            }
        }
        return list;
    }

    synchronized Model.City city(int id) {
        for (Model.City city : cities()) {
            if (city.id == id) {
                return city;
            }
        }
        return null;
    }

    /** The city the app config names as the one of a client whose location is unknown. */
    synchronized Model.City defaultCity() {
        return city(seed.app.has("default_city_id") ? seed.app.get("default_city_id").getAsInt() : 0);
    }

    /**
     * The city of a location code: "amap" and "baidu" codes are compared with the cities' map ids
     * (AMap's city code "0571" is 571), any other text with the city names, with or without 市.
     */
    synchronized Model.City locate(String locType, String locCode) {
        String code = locCode.trim();
        Integer number = null;
        if (code.matches("\\d{1,9}")) {
            number = Integer.parseInt(code);
        }
        String name = code.endsWith("市") ? code.substring(0, code.length() - 1) : code;
        for (Model.City city : cities()) {
            int mapId = "baidu".equals(locType) ? city.baiduCityId : city.amapCityId;
            if (number != null && mapId == number) {
                return city;
            }
            if (number == null && name.equals(city.name)) {
                return city;
            }
        }
        return null;
    }

    /** The version of the city list: changes whenever the seeded list does. */
    synchronized long cityListVersion() {
        return seed.app.has("city_list_version") ? seed.app.get("city_list_version").getAsLong() : 0;
    }

    // ---- users and logins ------------------------------------------------------------------

    synchronized Model.User user(long id) {
        return users.get(id);
    }

    synchronized Model.User userByToken(String token) {
        Model.Session session = token == null ? null : sessions.get(token);
        return session == null ? null : users.get(session.userId);
    }

    /** Starts a login of the user and returns its token. */
    public synchronized String issueToken(long userId) {
        Model.Session session = new Model.Session();
        session.token = randomHex(16);
        session.userId = userId;
        session.createdAt = now();
        sessions.put(session.token, session);
        return session.token;
    }

    public synchronized void revokeToken(String token) {
        sessions.remove(token);
    }

    /** Ends every login of the user (a changed mobile). */
    public synchronized void revokeTokens(long userId) {
        sessions.values().removeIf(session -> session.userId == userId);
    }

    synchronized Model.User userByMobile(String mobile) {
        for (Model.User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user (a first login by mobile) under the next free id. */
    synchronized Model.User addUser(Model.User user) {
        user.id = users.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        users.put(user.id, user);
        return user;
    }

    /** Adds a user with the points given: a test's own user, whom no other test changes; its id. */
    public synchronized long addUser(String nickname, int points) {
        Model.User user = new Model.User();
        user.nickname = nickname;
        user.avatar = "{base}files/avatar/bee.png";
        user.introduction = "";
        user.points = points;
        return addUser(user).id;
    }

    synchronized void addPoints(Model.User user, int points) {
        user.points += points;
    }

    /** The highest level whose threshold the points reach; 0 when there is none. */
    synchronized int levelOf(Model.User user) {
        int level = 0;
        int best = Integer.MIN_VALUE;
        for (Model.Level candidate : seed.levels) {
            if (user.points >= candidate.minPoints && candidate.minPoints >= best) {
                best = candidate.minPoints;
                level = candidate.id;
            }
        }
        return level;
    }

    // ---- verification codes ----------------------------------------------------------------

    /**
     * Makes a new six-digit code for the mobile and purpose, replacing the earlier one. Returns
     * null when the earlier one is younger than AUTH_CODE_RESEND_SECONDS.
     */
    synchronized Model.AuthCode createAuthCode(String mobile, int type) {
        String key = mobile + "#" + type;
        Model.AuthCode last = authCodes.get(key);
        long now = now();
        if (last != null && now - last.createdAt < AUTH_CODE_RESEND_SECONDS) {
            return null;
        }
        Model.AuthCode code = new Model.AuthCode();
        code.mobile = mobile;
        code.type = type;
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.createdAt = now;
        code.expiresAt = now + AUTH_CODE_TTL_SECONDS;
        authCodes.put(key, code);
        return code;
    }

    /** The code last sent to the mobile for the purpose, or null. */
    public synchronized String authCode(String mobile, int type) {
        Model.AuthCode code = authCodes.get(mobile + "#" + type);
        return code == null ? null : code.code;
    }

    /** True when the code is the live one for the mobile and purpose; a matching code is used up. */
    public synchronized boolean verifyAuthCode(String mobile, int type, String code) {
        String key = mobile + "#" + type;
        Model.AuthCode sent = authCodes.get(key);
        if (sent == null || now() > sent.expiresAt || !sent.code.equals(code)) {
            return false;
        }
        authCodes.remove(key);
        return true;
    }

    /** Records a captcha token prefix handed to the app. */
    synchronized String newCaptchaToken() {
        String token = randomHex(12);
        captchaTokens.add(token);
        return token;
    }

    public synchronized boolean isCaptchaToken(String token) {
        return captchaTokens.contains(token);
    }

    // ---- boot screen and watermarks ----------------------------------------------------------

    /** The ads showing now everywhere or in the zone (0: none), highest weight first. */
    synchronized List<Model.BootScreen> bootScreens(long now, int zoneId) {
        List<Model.BootScreen> list = new ArrayList<>();
        for (Model.BootScreen ad : seed.bootScreens) {
            boolean started = ad.startAt == 0 || ad.startAt <= now;
            boolean notEnded = ad.endAt == 0 || now < ad.endAt;
            boolean inZone = ad.zoneIds.isEmpty() || ad.zoneIds.contains(zoneId);
            if (started && notEnded && inZone) {
                list.add(ad);
            }
        }
        list.sort(Comparator.comparingInt((Model.BootScreen ad) -> ad.weight).reversed());
        return list;
    }

    synchronized List<Model.WaterMark> watermarks() {
        return new ArrayList<>(seed.watermarks);
    }

    // ---- articles and comments ---------------------------------------------------------------

    synchronized Model.Article article(long id) {
        return articles.get(id);
    }

    synchronized Model.Comment comment(long id) {
        return comments.get(id);
    }

    /** The shown top-level comments of the article, newest first. */
    synchronized List<Model.Comment> topComments(long articleId) {
        List<Model.Comment> list = new ArrayList<>();
        for (Model.Comment comment : comments.values()) {
            if (comment.articleId == articleId && comment.replyPid == 0 && comment.status == 1) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((Model.Comment c) -> c.id).reversed());
        return list;
    }

    /** The shown replies under a top-level comment, oldest first. */
    synchronized List<Model.Comment> replies(long commentId) {
        List<Model.Comment> list = new ArrayList<>();
        for (Model.Comment comment : comments.values()) {
            if (comment.replyPid == commentId && comment.status == 1) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((Model.Comment c) -> c.id));
        return list;
    }

    /** All shown comments of the article, replies included. */
    public synchronized int commentCount(long articleId) {
        int count = 0;
        for (Model.Comment comment : comments.values()) {
            if (comment.articleId == articleId && comment.status == 1) {
                count++;
            }
        }
        return count;
    }

    synchronized boolean hasCommented(long userId, long articleId) {
        for (Model.Comment comment : comments.values()) {
            if (comment.articleId == articleId && comment.userId == userId) {
                return true;
            }
        }
        return false;
    }

    synchronized Model.Comment addComment(long articleId, long userId, String content, long replyPid, long replyTo) {
        Model.Comment comment = new Model.Comment();
        comment.id = nextCommentId++;
        comment.articleId = articleId;
        comment.userId = userId;
        comment.content = content;
        comment.createdAt = now();
        comment.replyPid = replyPid;
        comment.replyTo = replyTo;
        comments.put(comment.id, comment);
        return comment;
    }

    /** Likes the comment for the user, or takes the like back; true when it is liked now. */
    synchronized boolean toggleLike(long userId, Model.Comment comment) {
        if (comment.likedBy.remove(Long.valueOf(userId))) {
            return false;
        }
        comment.likedBy.add(userId);
        return true;
    }

    synchronized int likeCount(Model.Comment comment) {
        return comment.likedBy.size();
    }

    synchronized boolean isLiked(long userId, Model.Comment comment) {
        return comment.likedBy.contains(userId);
    }

    // ---- articles: lists, likes, favourites, deletion (ArticleApi) ------------------------------

    /** All articles, newest first. */
    synchronized List<Model.Article> articles() {
        List<Model.Article> list = new ArrayList<>(articles.values());
        list.sort(Comparator.comparingLong((Model.Article a) -> a.createdAt).thenComparingLong(a -> a.id).reversed());
        return list;
    }

    /** Whether the article exists (is not deleted). */
    public synchronized boolean hasArticle(long id) {
        return articles.containsKey(id);
    }

    synchronized void deleteArticle(long id) {
        articles.remove(id);
    }

    /** Keeps a new article (id 0: the next id, created now) or the new version of one. */
    synchronized Model.Article saveArticle(Model.Article article) {
        if (article.id == 0) {
            article.id = articles.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            article.createdAt = now();
        }
        articles.put(article.id, article);
        return article;
    }

    /** Adds a shown photo note by the user, created now: a test's own, which no other test reads; its id. */
    public synchronized long addArticle(long userId, String title) {
        Model.Article article = new Model.Article();
        article.userId = userId;
        article.title = title;
        article.content = title;
        Model.Pic pic = new Model.Pic();
        pic.pic = "{base}files/article/xiaolongbao.png";
        pic.width = 600;
        pic.height = 450;
        article.pics.add(pic);
        return saveArticle(article).id;
    }

    /** Likes the article for the user, or takes the like back; true when it is liked now. */
    synchronized boolean toggleLike(long userId, Model.Article article) {
        if (article.likedBy.remove(Long.valueOf(userId))) {
            return false;
        }
        article.likedBy.add(userId);
        return true;
    }

    /** Adds the article to the user's favourites, or takes it out; true when it is one now. */
    synchronized boolean toggleFavorite(long userId, Model.Article article) {
        if (article.favoritedBy.remove(Long.valueOf(userId))) {
            return false;
        }
        article.favoritedBy.add(userId);
        return true;
    }

    synchronized int likeCount(Model.Article article) {
        return article.likedBy.size();
    }

    synchronized int favoriteCount(Model.Article article) {
        return article.favoritedBy.size();
    }

    synchronized boolean isLiked(long userId, Model.Article article) {
        return article.likedBy.contains(userId);
    }

    synchronized boolean isFavorite(long userId, Model.Article article) {
        return article.favoritedBy.contains(userId);
    }

    // ---- users: follows ------------------------------------------------------------------------

    synchronized List<Model.User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user follows the other one, or stops following; true when following now. */
    synchronized boolean toggleFollow(Model.User user, Model.User other) {
        if (user.following.remove(Long.valueOf(other.id))) {
            return false;
        }
        user.following.add(other.id);
        return true;
    }

    public synchronized boolean follows(long userId, long otherId) {
        Model.User user = users.get(userId);
        return user != null && user.following.contains(otherId);
    }

    synchronized int fansCount(long userId) {
        int count = 0;
        for (Model.User user : users.values()) {
            if (user.following.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    // ---- tags, shops, products, reports, ads ---------------------------------------------------

    synchronized List<Model.Tag> tags() {
        return new ArrayList<>(seed.tags);
    }

    /** The tag of the name, made when there is none yet. */
    synchronized Model.Tag addTag(String name) {
        for (Model.Tag tag : seed.tags) {
            if (tag.name.equals(name)) {
                return tag;
            }
        }
        Model.Tag tag = new Model.Tag();
        tag.id = seed.tags.stream().mapToInt(t -> t.id).max().orElse(0) + 1;
        tag.name = name;
        seed.tags.add(tag);
        return tag;
    }

    synchronized Model.Tag tag(int id) {
        for (Model.Tag tag : seed.tags) {
            if (tag.id == id) {
                return tag;
            }
        }
        return null;
    }

    synchronized List<Model.Branch> branches() {
        return new ArrayList<>(seed.branches);
    }

    synchronized Model.Branch branch(long id) {
        for (Model.Branch branch : seed.branches) {
            if (branch.id == id) {
                return branch;
            }
        }
        return null;
    }

    /** Adds the shop to the user's favourites, or takes it out; true when it is one now. */
    synchronized boolean toggleFavorite(long userId, Model.Branch branch) {
        if (branch.favoritedBy.remove(Long.valueOf(userId))) {
            return false;
        }
        branch.favoritedBy.add(userId);
        return true;
    }

    synchronized boolean isFavorite(long userId, Model.Branch branch) {
        return branch.favoritedBy.contains(userId);
    }

    synchronized Model.Activity activity(long id) {
        for (Model.Activity activity : seed.activities) {
            if (activity.id == id) {
                return activity;
            }
        }
        return null;
    }

    synchronized List<Model.ReportRule> reportRules(int type) {
        List<Model.ReportRule> list = new ArrayList<>();
        for (Model.ReportRule rule : seed.reportRules) {
            if (rule.type == type) {
                list.add(rule);
            }
        }
        return list;
    }

    synchronized Model.ReportRule reportRule(int id) {
        for (Model.ReportRule rule : seed.reportRules) {
            if (rule.id == id) {
                return rule;
            }
        }
        return null;
    }

    synchronized Model.Report addReport(Model.Report report) {
        report.id = reports.size() + 1;
        report.createdAt = now();
        reports.add(report);
        return report;
    }

    /** The reports the user filed on the object, oldest first. */
    synchronized List<Model.Report> reports(long userId, int relatedType, long relatedId) {
        List<Model.Report> list = new ArrayList<>();
        for (Model.Report report : reports) {
            if (report.userId == userId && report.relatedType == relatedType && report.relatedId == relatedId) {
                list.add(report);
            }
        }
        return list;
    }

    public synchronized int reportCount(long userId, int relatedType, long relatedId) {
        return reports(userId, relatedType, relatedId).size();
    }

    synchronized List<Model.Ad> ads(String position) {
        List<Model.Ad> list = new ArrayList<>();
        for (Model.Ad ad : seed.ads) {
            if (ad.position.equals(position)) {
                list.add(ad);
            }
        }
        return list;
    }

    // ---- coupons (CouponApi) -------------------------------------------------------------------

    synchronized Model.CouponTemplate couponTemplate(int id) {
        for (Model.CouponTemplate template : seed.couponTemplates) {
            if (template.id == id) {
                return template;
            }
        }
        return null;
    }

    /** The user's coupons, the newest drawn first. */
    synchronized List<Model.Coupon> coupons(long userId) {
        List<Model.Coupon> list = new ArrayList<>();
        for (Model.Coupon coupon : seed.coupons) {
            if (coupon.userId == userId) {
                list.add(coupon);
            }
        }
        list.sort(Comparator.comparingInt((Model.Coupon c) -> c.id).reversed());
        return list;
    }

    /** Gives the user a coupon of the template, valid from now for the template's days. */
    synchronized Model.Coupon addCoupon(long userId, Model.CouponTemplate template) {
        Model.Coupon coupon = new Model.Coupon();
        coupon.id = nextCouponId++;
        coupon.templateId = template.id;
        coupon.userId = userId;
        coupon.startTime = now();
        coupon.endTime = coupon.startTime + template.validDays * 24L * 3600L;
        seed.coupons.add(coupon);
        return coupon;
    }

    synchronized Model.RedeemCode redeemCode(String code) {
        for (Model.RedeemCode redeem : seed.redeemCodes) {
            if (redeem.code.equalsIgnoreCase(code)) {
                return redeem;
            }
        }
        return null;
    }

    synchronized Model.CouponBag couponBag(String code) {
        for (Model.CouponBag bag : seed.couponBags) {
            if (bag.code.equals(code)) {
                return bag;
            }
        }
        return null;
    }

    /** Counts a wrong redeem code of the user; returns how many there were in a row. */
    synchronized int addRedeemFailure(long userId) {
        return redeemFailures.merge(userId, 1, Integer::sum);
    }

    synchronized int redeemFailures(long userId) {
        return redeemFailures.getOrDefault(userId, 0);
    }

    synchronized void clearRedeemFailures(long userId) {
        redeemFailures.remove(userId);
    }

    // ---- user growth ---------------------------------------------------------------------------

    synchronized Model.Task task(int id) {
        for (Model.Task task : seed.tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    static String today() {
        return Instant.ofEpochSecond(now()).atZone(CHINA).toLocalDate().toString();
    }

    /** How often the user did the task today. */
    synchronized int doneToday(long userId, int taskId) {
        String day = today();
        int count = 0;
        for (Model.TaskRecord record : taskRecords) {
            if (record.userId == userId && record.taskId == taskId && record.day.equals(day)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the task as done by the user: the points are added while the daily limit is not
     * reached. Returns the points added (0 past the limit).
     */
    synchronized int completeTask(Model.User user, Model.Task task) {
        if (doneToday(user.id, task.id) >= task.dailyLimit) {
            return 0;
        }
        Model.TaskRecord record = new Model.TaskRecord();
        record.userId = user.id;
        record.taskId = task.id;
        record.day = today();
        record.points = task.points;
        taskRecords.add(record);
        user.points += task.points;
        return task.points;
    }

    synchronized void addShareReport(long userId, String scene, String relationId) {
        Model.ShareReport report = new Model.ShareReport();
        report.userId = userId;
        report.scene = scene;
        report.relationId = relationId;
        report.createdAt = now();
        shareReports.add(report);
    }

    synchronized List<Model.ShareReport> shareReports() {
        return new ArrayList<>(shareReports);
    }

    // ---- feedback ------------------------------------------------------------------------------

    synchronized Model.Feedback addFeedback(Model.Feedback feedback) {
        feedback.id = feedbacks.size() + 1;
        feedback.createdAt = now();
        feedbacks.add(feedback);
        return feedback;
    }

    synchronized List<Model.Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
