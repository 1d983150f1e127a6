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

    /** The part of an article the common endpoints need: who wrote it. */
    static class Article {
        long id;
        long userId;
        String title;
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
