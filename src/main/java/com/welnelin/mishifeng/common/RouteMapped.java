/*
 * Holds the app's route strings as mutable static fields and turns them into paths and full web
 * addresses: buildPath fills a template's %s placeholders with String.format and puts pathPrefix
 * in front, and buildUrl puts webHost in front of that. A static table maps page names to internal
 * routes. resolvePath looks names up in it with a fallback, and buildConfigJson serialises its
 * names with the default tab list to JSON through Gson. Two nested holders keep process-wide
 * state: DomainList keeps two duplicate-free domain lists, and OutsideScheme keeps a page-to-link
 * map plus a prompt template used by buildOpenLink. Build calls read pathPrefix and webHost when
 * they run, so a later assignment only affects later calls.
 */
package com.welnelin.mishifeng.common;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class RouteMapped {
    /**
     * Tag for the Timber log written when formatting a path fails in buildPath.
     */
    private final static String logTag = RouteMapped.class.getSimpleName();
    /**
     * Prepended to every result of buildPath, on both the formatted and the fallback branch, and
     * so to every buildUrl result as well.
     */
    public static String pathPrefix = ""; // path前缀
    /**
     * The site that serves the app's web pages, without a trailing slash; set at start.
     */
    public static String webHost = "";
    public static String indexPath = "/index";
    public static String messagePath = "/message";
    /**
     * MESSAGE copies messagePath's value once, when the class initialises; assigning messagePath
     * later leaves MESSAGE unchanged, and PROFILE behaves the same way toward profilePath.
     */
    public static String MESSAGE = messagePath;
    public static String profilePath = "/profile";
    public static String PROFILE = profilePath;
    /**
     * Templates with %s need as many arguments as placeholders when passed to buildPath, e.g.
     * buildPath(profileIdPath, 7) gives pathPrefix + "/profile?id=7".
     */
    public static String profileIdPath = "/profile?id=%s";
    public static String themeDetailPath = "/theme-detail?type=2&id=%s";
    public static String shopDetailPath = "/shop-detail?id=%s";
    /**
     * Both placeholders must be filled: buildPath(orderTypePath, 1) throws inside String.format,
     * and the fallback returns pathPrefix + "/order?type=%s&index=%s" with nothing substituted.
     */
    public static String orderTypePath = "/order?type=%s&index=%s";
    public static String productDetailPath = "/product-detail?id=%s&branchId=%s";
    /**
     * Arguments fill the placeholders in order: id, type, member, branch_id, page_source.
     */
    public static String videoListPath = "/video-list?id=%s&type=%s&member=%s&branch_id=%s&page_source=%s";
    public static String honeyNotePath = "/honey-note";
    public static String honeyNoteSignPath = "/honey-note?sign=%s";
    public static String orderPath = "/order";
    public static String honeyLevelPath = "/honey-level";
    public static String couponListPath = "/coupon-list";
    public static String inviteRegisterPath = "/invite-register?pageType=3&shareCode=%s&userName=%s";
    public static String talentApplicationPath = "/talent-application";
    /**
     * An absolute address with a fixed query and no placeholders, unlike the relative paths around
     * it.
     */
    public static String topicUrl = "https://topic.example/?id=59d3f8342692f408e0d84c2aa3fecd76&origin=iqg";
    public static String commentListType3Path = "/comment-list?type=3";
    public static String commentsPath = "/comments?id=%s";
    public static String followPath = "/follow?type=%s";
    public static String commentListType2Path = "/comment-list?type=2";
    public static String commentListType1Path = "/comment-list?type=1";
    public static String commentListType4Path = "/comment-list?type=4";
    public static String commentListType5Path = "/comment-list?type=5";

    /**
     * Formats only when at least one argument is given; with none, the template comes back with
     * its %s left in, e.g. buildPath(shopDetailPath) gives pathPrefix + "/shop-detail?id=%s".
     * String.format ignores extra arguments, while too few throw, and the catch turns that into
     * the unformatted fallback instead of failing the caller.
     */
    public static String buildPath(String path, Object... args) {
        try {
            if (args != null && args.length > 0) {
                return pathPrefix + String.format(path, args);
            }
        } catch (Throwable t) {
            // Catching Throwable means any formatting failure is printed and logged, and control
            // falls through to the unformatted return below.
            t.printStackTrace();
            Timber.tag(logTag).e(t, "format path error: %s, args: %s", path, args);
        }
        return pathPrefix + path;
    }

    /**
     * The web page of the site for a path, e.g. buildUrl(shopDetailPath, 12) gives
     * webHost + "/shop-detail?id=12".
     */
    public static String buildUrl(String path, Object... args) {
        // The host comes first, then buildPath's prefix and formatted path, so the formatting and
        // fallback rules of buildPath apply here unchanged.
        return webHost + buildPath(path, args);
    }

    /**
     * Two process-wide lists that hold each domain once; an add checks contains, a linear scan
     * using equals, before appending, and each clear empties one list without touching the other.
     */
    public static class DomainList {
        private static ArrayList<String> allowedDomains = new ArrayList<>();
        private static ArrayList<String> blockedDomains = new ArrayList<>();

        public static void addBlockedDomain(String domain) {
            if (!blockedDomains.contains(domain)) {
                blockedDomains.add(domain);
            }
        }

        public static void addAllowedDomain(String domain) {
            if (!allowedDomains.contains(domain)) {
                allowedDomains.add(domain);
            }
        }

        public static void clearBlockedDomains() {
            blockedDomains.clear();
        }

        public static void clearAllowedDomains() {
            allowedDomains.clear();
        }
    }

    public static class OutsideScheme {
        /**
         * Page name to link. A later putScheme for the same page replaces the earlier link.
         */
        private static HashMap<String, String> schemeMap = new HashMap<>();

        /**
         * Shared by all pages; null or empty selects the built-in prompt in buildOpenLink.
         */
        private static String scheme = null; // 提示文案模板，可包含{#source#}和{#target#}

        public static void putScheme(String page, String scheme) {
            schemeMap.put(page, scheme);
        }

        public static void setScheme(String scheme) {
            RouteMapped.OutsideScheme.scheme = scheme;
        }

        /**
         * Returns null when the page has no link or an empty one. Without a template, the link is
         * put into a fixed built-in sentence. With a template, every {#source#} becomes a fixed
         * label and every {#target#} the link, e.g. "{#source#} -> {#target#}" with link L gives
         * that label, " -> ", then L.
         */
        public static String buildOpenLink(String page) {
            String innerUrl = schemeMap.get(page);
            if (innerUrl == null || innerUrl.isEmpty()) {
                return null;
            }
            if (scheme == null || scheme.isEmpty()) {
                return String.format("\u662f\u5426\u6253\u5f00%s?", innerUrl);
            } else {
                return scheme.replace("{#source#}", "\u89c5\u98df\u8702").replace("{#target#}", innerUrl);
            }
        }
    }

    // 页面列表与默认Tab列表的JSON配置
    public static String buildConfigJson() {
        // Keys of pageToPathMap become pathList in HashMap iteration order, which is not the order
        // they were put in. tabList is a fresh default list, so the JSON reads like
        // {"pathList":[...],"tabList":["index","product","message","profile"]}. A new Gson
        // instance is made on each call.
        HashMap<String, Object> config = new HashMap<>();
        config.put("pathList", new ArrayList<>(pageToPathMap.keySet()));
        config.put("tabList", defaultTabList());
        return new Gson().toJson(config);
    }

    /**
     * 页面名称 -> 路由路径
     */
    private final static HashMap<String, String> pageToPathMap = new HashMap<>();

    // 页面名称 -> 路由，未映射时返回默认值
    public static String resolvePath(String page, String defValue) {
        // TextUtils.isEmpty covers both a page with no entry and an empty mapping, so either
        // yields defValue; e.g. "login" gives "/user/login", and an unknown name gives defValue.
        String value = pageToPathMap.get(page);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defValue;
    }

    static {
        // Filled once when the class initialises, after pageToPathMap's own initializer has run.
        // The four tab pages index, product, profile and message all share the one route
        // "/main/home".
        pageToPathMap.put("index", "/main/home");
        pageToPathMap.put("product", "/main/home");
        pageToPathMap.put("profile", "/main/home");
        pageToPathMap.put("message", "/main/home");
        pageToPathMap.put("webview", "/main/browser");
        pageToPathMap.put("article", "/article/detail");
        pageToPathMap.put("publish", "/publish/entrance");
        pageToPathMap.put("overlord-list", "/product/free/");
        pageToPathMap.put("overlord-detail", "/product/detailfree");
        pageToPathMap.put("theme-list", "/main/theme_list");
        pageToPathMap.put("city", "/city/list");
        pageToPathMap.put("login", "/user/login");
        pageToPathMap.put("setting", "/user/settings");
        pageToPathMap.put("search-article", "/search/tabs");
        pageToPathMap.put("service", "/user/customservice");
        pageToPathMap.put("product-detail", "/product/detail");
        pageToPathMap.put("order-pay", "/product/cashier");
        pageToPathMap.put("video-list", "/video/list");
        pageToPathMap.put("profile-flutter", "/main/profile-flutter");
        pageToPathMap.put("public-activity", "/product/activity-list/");
        pageToPathMap.put("coupon-list", "/user/coupon-list");
        pageToPathMap.put("zl-detail", "/product/friends-boost-detail/");
        pageToPathMap.put("zl-list", "/product/friends-boost-list/");
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting other callers;
     * each of its four names is a key of pageToPathMap.
     */
    public static ArrayList<String> defaultTabList() {
        ArrayList<String> defaultTabs = new ArrayList<>();
        defaultTabs.add("index");
        defaultTabs.add("product");
        defaultTabs.add("message");
        defaultTabs.add("profile");
        return defaultTabs;
    }

}
