package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The records the store keeps. Field names are the seed file's keys in camel case (the seed is read
 * with Gson's lower-case-with-underscores naming), so "amap_city_id" fills amapCityId. Strings that
 * start with "{base}" are links resolved against the server's own address when answered.
 */
final class Model {

    private Model() {
    }

    /** The seed file as a whole. */
    static class Seed {
        JsonObject app;
        Gateway gateway;
        Captcha captcha;
        Upload upload;
        List<Province> provinces = new ArrayList<>();
        List<Level> levels = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Session> sessions = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<BootScreen> bootScreens = new ArrayList<>();
        List<WaterMark> watermarks = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Release> releases = new ArrayList<>();
        // article module (ArticleApi)
        List<Tag> tags = new ArrayList<>();
        List<Branch> branches = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        List<ReportRule> reportRules = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        // coupon module (CouponApi)
        List<CouponTemplate> couponTemplates = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<RedeemCode> redeemCodes = new ArrayList<>();
        List<CouponBag> couponBags = new ArrayList<>();
    }

    static class Province {
        String name;
        List<City> cities = new ArrayList<>();
    }

    /** A city; its id is also its zone id. status 1 means open (开通). */
    static class City {
        int id;
        String name;
        String provinceName;
        String firstPinYin;
        int isHot;
        int status;
        int weight;
        long launchedAt;
        String cover;
        double lat;
        double lng;
        int amapCityId;
        int baiduCityId;
        List<Area> areas = new ArrayList<>();
    }

    static class Area {
        int id;
        String name;
    }

    static class Level {
        int id;
        String name;
        int minPoints;
    }

    static class User {
        long id;
        String nickname;
        String avatar;
        String mobile;
        int qualityUser;
        int points;
        String introduction;
        String avatarPendantPic;
        /** The users this one follows. */
        List<Long> following = new ArrayList<>();
    }

    /** A login: the token the app sends as the "token" param. */
    static class Session {
        String token;
        long userId;
        long createdAt;
    }

    /** A user-growth task; kind is "browse" or "share". */
    static class Task {
        int id;
        String name;
        String kind;
        int points;
        int dailyLimit;
    }

    /** A boot-screen ad shown between startAt and endAt (seconds; 0 = open), in zoneIds or everywhere. */
    static class BootScreen {
        int id;
        String pic;
        int width;
        int height;
        String linkUrl;
        int showNum;
        int weight;
        long startAt;
        long endAt;
        List<Integer> zoneIds = new ArrayList<>();
    }

    static class WaterMark {
        long id;
        String pic;
        String picView;
        String picForbidden;
        boolean isActive;
        int type;
        String namePrefix;
        int x;
        int y;
        boolean fromMsf;
        int fromMsfY;
    }

    /**
     * An article (笔记). status: 1 shown, 2 in review (only its author sees it in lists), 5 taken
     * down; a deleted article leaves the store. mediaType 1 pictures, 2 video. star is the
     * author's rating of the shop times ten; branchId 0 with branchTmpName for a shop typed in.
     */
    static class Article {
        long id;
        long userId;
        String title;
        String content;
        int categoryId;
        int mediaType = 1;
        int status = 1;
        int recommend;
        int highQuality;
        int star;
        long createdAt;
        List<Pic> pics = new ArrayList<>();
        String videoId;
        long videoDuration;
        String gif;
        List<Integer> tagIds = new ArrayList<>();
        long branchId;
        String branchTmpName;
        List<Long> activityIds = new ArrayList<>();
        long orderId;
        List<Long> likedBy = new ArrayList<>();
        List<Long> favoritedBy = new ArrayList<>();
    }

    static class Pic {
        String pic;
        int width;
        int height;
    }

    /** A tag (话题) articles carry; topic marks the ones offered as topics of the day. */
    static class Tag {
        int id;
        String name;
        String icon;
        int width;
        int height;
        int isHot;
        int weight;
        boolean topic;
    }

    /** A shop (门店); star is its rating times ten. */
    static class Branch {
        long id;
        String name;
        String image;
        String address;
        String phone;
        double lat;
        double lng;
        int star;
        List<Long> favoritedBy = new ArrayList<>();
    }

    /** A product (活动) sold for a shop; prices in fen; sourceType 1 group-buy, 2 shop visit. */
    static class Activity {
        long id;
        long branchId;
        String itemName;
        String itemPic;
        int currentPrice;
        int marketPrice;
        int sourceType;
    }

    /** A reason a report can name; type 9 is for articles. */
    static class ReportRule {
        int id;
        int type;
        String name;
    }

    /** A report a user filed. relatedType 1 is an article. pics as the app sent them (JSON). */
    static class Report {
        long id;
        long userId;
        int relatedType;
        long relatedId;
        int ruleId;
        String remark;
        String originalLink;
        String pics;
        long createdAt;
    }

    /**
     * An ad at a position of the app: "home_page_float", "home_page_head", "home_page_pop",
     * "profile_page_float", or "article_list" (a banner card on the feed's first page).
     * userIdentify -1: for everyone.
     */
    static class Ad {
        int id;
        String position;
        String title;
        String pic;
        int width;
        int height;
        String link;
        boolean needLogin;
        int userIdentify = -1;
    }

    /**
     * What a coupon is worth and where it applies. couponType 1 platform, 2 shop, 3 set meal;
     * value and atLeast in fen; validDays from the day it is drawn; activityIds empty: any
     * product.
     */
    static class CouponTemplate {
        int id;
        String title;
        int couponType;
        int couponValue;
        int atLeast;
        String tip;
        String usageDesc;
        String useTimeLimit;
        String link;
        int validDays;
        List<Long> activityIds = new ArrayList<>();
    }

    /** A coupon a user holds; usedAt 0 while unused. Times in seconds. */
    static class Coupon {
        int id;
        int templateId;
        long userId;
        long startTime;
        long endTime;
        long usedAt;
    }

    /** A redeem code (兑换码) for one coupon; usedBy 0 while nobody redeemed it. */
    static class RedeemCode {
        String code;
        int templateId;
        long usedBy;
    }

    /** A coupon bag (券包): several coupons drawn at once, once per user. */
    static class CouponBag {
        String code;
        String link;
        List<Integer> templateIds = new ArrayList<>();
        List<Long> drawnBy = new ArrayList<>();
    }

    /**
     * A comment. replyPid is the top-level comment a reply belongs to (0 for a top-level one) and
     * replyTo the user it answers. likedBy holds the users who like it.
     */
    static class Comment {
        long id;
        long articleId;
        long userId;
        String content;
        long createdAt;
        long replyPid;
        long replyTo;
        int status = 1;
        List<Long> likedBy = new ArrayList<>();
    }

    /** An app version offered for download; force makes updating from older versions mandatory. */
    static class Release {
        String platform;
        String version;
        String title;
        String description;
        String url;
        boolean force;
    }

    static class Gateway {
        String appId;
        JsonObject canary;
    }

    static class Captcha {
        String appKey;
        String scene;
        String dwdAppid;
        String url;
    }

    /** Upload settings: the access key of the tokens and the bucket of each upload type. */
    static class Upload {
        String accessKey;
        List<Bucket> buckets = new ArrayList<>();
    }

    static class Bucket {
        int type;
        String name;
        String domain;
    }

    /** A verification code sent to a mobile for one purpose (type). */
    static class AuthCode {
        String mobile;
        int type;
        String code;
        long createdAt;
        long expiresAt;
    }

    /** One completion of a task by a user on a day (yyyy-MM-dd, China time). */
    static class TaskRecord {
        long userId;
        int taskId;
        String day;
        int points;
    }

    static class ShareReport {
        long userId;
        String scene;
        String relationId;
        long createdAt;
    }

    static class Feedback {
        long id;
        long userId;
        int type;
        String mobile;
        String content;
        List<String> images = new ArrayList<>();
        String clientId;
        long createdAt;
    }
}
