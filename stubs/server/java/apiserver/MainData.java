package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main module's data and state, seeded from seed-main.json: the home feed's categories and
 * interaction banners, topics (a topic is a tag of the shared store) and discussions (each about
 * an article of the shared store), the notice bar, business areas (商圈) of the cities, the users'
 * messages, the agreement, the first-order benefit, and what the users did here (benefits
 * claimed, invite codes, push devices). Topic and discussion days are seeded relative to the day
 * the server starts. Every method is synchronized; lists handed out are copies. Times are in
 * seconds unless said.
 */
final class MainData {
    /** The kind of message (front_type) the app's notice list shows: system notices. */
    static final int SYSTEM_NOTICE = 6;

    static class Seed {
        List<Category> categories = new ArrayList<>();
        Interact interact = new Interact();
        List<Topic> topics = new ArrayList<>();
        List<Discussion> discussions = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<Cbd> cbds = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        Protocol protocol = new Protocol();
        FirstOrderBenefit firstOrderBenefit = new FirstOrderBenefit();
        Video video = new Video();
        /** What the topic and discussion squares share (InteractionShareMode), by square. */
        Map<String, Share> shares = new LinkedHashMap<>();
    }

    /** A category (tab) of the home feed; the articles carry its id. */
    static class Category {
        int id;
        String title;
        String icon;
    }

    /** The home feed's three banners: the topic square, free meals, the discussion square. */
    static class Interact {
        Banner topic = new Banner();
        Banner freeActivity = new Banner();
        Banner discuss = new Banner();
    }

    static class Banner {
        String name;
        String title;
        String image;
        String path;
    }

    /** A topic: the articles tagged tagId, between startDay and endDay (days from today). */
    static class Topic {
        int id;
        int tagId;
        String title;
        String description;
        String pic;
        int picWidth;
        int picHeight;
        int startDay;
        int endDay;
    }

    /** A discussion: the comments of the article articleId, between startDay and endDay. */
    static class Discussion {
        int id;
        long articleId;
        String title;
        String description;
        String pic;
        int mediaType = 1;
        int startDay;
        int endDay;
    }

    /** A notice of the home feed's bar; zoneIds empty for every city. */
    static class Notice {
        int id;
        String content;
        String link;
        boolean needLogin;
        int userIdentify = -1;
        List<Integer> zoneIds = new ArrayList<>();
    }

    /** A business area of a city (zone), with whether it is a popular one. */
    static class Cbd {
        int id;
        String name;
        String address;
        int zoneId;
        double lat;
        double lng;
        boolean hot;
    }

    /**
     * A message to a user: frontType 1 likes and favourites, 2 comments, 3 mentions, 4 new fans,
     * 6 system notices.
     */
    static class Message {
        long id;
        long receiverId;
        long senderId;
        int frontType;
        String title;
        String content;
        String pic;
        String link;
        long relatedId;
        long publishAt;
        boolean read;
    }

    /** The agreement to accept; a new versionCode asks every user again. */
    static class Protocol {
        String versionCode;
        String title;
        String description;
        String tip;
    }

    /** The first order's cash-back offer, claimed once per user. */
    static class FirstOrderBenefit {
        String topTips;
        int maxDays;
        int maxHoney;
    }

    /** Who may publish videos (from this level up) and how long they may be. */
    static class Video {
        int minLevel;
        String tips;
        int maxSeconds;
        int minSeconds;
    }

    static class Share {
        String title;
        String desc;
        String link;
        String pic;
    }

    private final Seed seed;
    private final long today;
    private final List<Message> messages = new ArrayList<>();
    private long nextClaimId = 1;
    private final Map<Long, Long> benefitClaims = new HashMap<>();
    private final Map<Long, String> inviteCodes = new HashMap<>();
    /** Push client id to the user it was reported for (0: the device only). */
    private final Map<String, Long> pushDevices = new LinkedHashMap<>();
    /** The level each user was last told about (show_upgrade_pop). */
    private final Map<Long, Integer> levelsShown = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private MainData(Seed seed) {
        this.seed = seed;
        this.today = LocalDate.now(Store.CHINA).atStartOfDay(Store.CHINA).toEpochSecond();
        this.messages.addAll(seed.messages);
    }

    static MainData fromClasspath() {
        try (InputStream in = MainData.class.getResourceAsStream("/seed-main.json")) {
            if (in == null) {
                throw new IllegalStateException("seed-main.json is not on the class path");
            }
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            return new MainData(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed-main.json", e);
        }
    }

    /** The start of the day that many days from the server's first day, in seconds. */
    synchronized long day(int days) {
        return today + days * 24L * 3600L;
    }

    synchronized Seed seed() {
        return seed;
    }

    synchronized List<Topic> topics() {
        return new ArrayList<>(seed.topics);
    }

    synchronized List<Discussion> discussions() {
        return new ArrayList<>(seed.discussions);
    }

    synchronized List<Cbd> cbds(int zoneId) {
        List<Cbd> list = new ArrayList<>();
        for (Cbd cbd : seed.cbds) {
            if (cbd.zoneId == zoneId) {
                list.add(cbd);
            }
        }
        return list;
    }

    synchronized List<Notice> notices(int zoneId) {
        List<Notice> list = new ArrayList<>();
        for (Notice notice : seed.notices) {
            if (notice.zoneIds.isEmpty() || notice.zoneIds.contains(zoneId)) {
                list.add(notice);
            }
        }
        return list;
    }

    // ---- messages ----------------------------------------------------------------------------

    /** The user's messages of a kind (0: all), newest first. */
    synchronized List<Message> messages(long userId, int frontType) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.receiverId == userId && (frontType == 0 || message.frontType == frontType)) {
                list.add(message);
            }
        }
        list.sort((a, b) -> Long.compare(b.publishAt, a.publishAt));
        return list;
    }

    synchronized int unread(long userId, int frontType) {
        int count = 0;
        for (Message message : messages(userId, frontType)) {
            count += message.read ? 0 : 1;
        }
        return count;
    }

    synchronized void markRead(List<Message> read) {
        for (Message message : read) {
            message.read = true;
        }
    }

    // ---- what users did ------------------------------------------------------------------------

    /** The claim's id, or 0 when the user had claimed the benefit already. */
    synchronized long claimBenefit(long userId) {
        if (benefitClaims.containsKey(userId)) {
            return 0;
        }
        long id = nextClaimId++;
        benefitClaims.put(userId, id);
        return id;
    }

    synchronized boolean hasClaimedBenefit(long userId) {
        return benefitClaims.containsKey(userId);
    }

    /** The user's invite code: six letters and digits, made once and kept. */
    synchronized String inviteCode(long userId) {
        String code = inviteCodes.get(userId);
        if (code == null) {
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
                }
                code = sb.toString();
            } while (inviteCodes.containsValue(code));
            inviteCodes.put(userId, code);
        }
        return code;
    }

    synchronized void reportPushDevice(String clientId, long userId) {
        pushDevices.put(clientId, userId);
    }

    synchronized Long pushDeviceUser(String clientId) {
        return pushDevices.get(clientId);
    }

    /**
     * True once for each level a user reaches beyond the one they were last told about; a user's
     * first check only notes their level.
     */
    synchronized boolean newLevel(long userId, int level) {
        Integer shown = levelsShown.put(userId, level);
        return shown != null && level > shown;
    }
}
