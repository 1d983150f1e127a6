/*
 * A persistent OkHttp cookie jar held as a single process-wide instance that init creates;
 * getInstance and getCookieJar return null until then. In memory, each cookie domain maps to its
 * cookies, keyed by name, domain and path. The constructor refills that map from
 * SharedPreferences, which stores one string set of Set-Cookie texts per domain. Every write
 * changes memory first and then rewrites the set of each domain it touched, all under the instance
 * lock.
 */
package com.welnelin.android.arch.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie store of the app's OkHttp client: keeps cookies by domain and persists them in
 * SharedPreferences, so a login cookie outlives the process.
 */
public class OkCookieProvider implements CookieJar {
    /**
     * The name of the cookie that carries the login token.
     */
    public static final String TOKEN_COOKIE = "dwdus_sid";
    /**
     * Used when init gets a null or empty store name.
     */
    private static final String DEFAULT_STORE = "ok_cookies";
    private static OkCookieProvider instance;

    private final SharedPreferences preferences;
    /**
     * domain -> (name;domain;path -> cookie)
     */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    private OkCookieProvider(Context context, String storeName) {
        preferences = context.getSharedPreferences(TextUtils.isEmpty(storeName) ? DEFAULT_STORE : storeName, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Only string sets, as persist writes them, are read; any other entries are skipped.
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            // The key is a domain, turned into a URL so that Cookie.parse can check each cookie's
            // domain attribute; a key that does not parse drops its cookies.
            HttpUrl url = HttpUrl.parse("https://" + entry.getKey() + "/");
            for (Object value : (Set<?>) entry.getValue()) {
                Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(value));
                // Expired cookies stay out of memory but remain in storage until that domain is
                // next written.
                if (cookie != null && !isExpired(cookie)) {
                    domainCookies(cookie.domain()).put(keyOf(cookie), cookie);
                }
            }
        }
    }

    /**
     * Creates the shared store; a second call keeps the first one.
     *
     * @param storeName the SharedPreferences file, or null for the default one
     */
    public static synchronized void init(Context context, String storeName) {
        // Keeps the application context, so the store holds no Activity; later calls, even with
        // another store name, change nothing.
        if (instance == null) {
            instance = new OkCookieProvider(context.getApplicationContext(), storeName);
        }
    }

    public static OkCookieProvider getInstance() {
        return instance;
    }

    public static CookieJar getCookieJar() {
        return instance;
    }

    /**
     * A session cookie's expiresAt is far in the future, so it never counts as expired here.
     */
    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * E.g. a cookie sid for a.example with path / gets the key "sid;a.example;/", and a later
     * cookie with the same three parts replaces it.
     */
    private static String keyOf(Cookie cookie) {
        return cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
    }

    private Map<String, Cookie> domainCookies(String domain) {
        Map<String, Cookie> map = cookies.get(domain);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(domain, map);
        }
        return map;
    }

    private void persist(String domain) {
        Map<String, Cookie> map = cookies.get(domain);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or missing map deletes the key, so no stale set remains.
        if (map == null || map.isEmpty()) {
            editor.remove(domain);
        } else {
            Set<String> values = new HashSet<>();
            for (Cookie cookie : map.values()) {
                values.add(cookie.toString());
            }
            editor.putStringSet(domain, values);
        }
        // apply writes to disk in the background; memory already holds the change.
        editor.apply();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Each touched domain is written once per response, e.g. three cookies for one domain
        // cause one write.
        Set<String> changed = new HashSet<>();
        for (Cookie cookie : list) {
            Map<String, Cookie> map = domainCookies(cookie.domain());
            // An expired cookie is how a server deletes one.
            if (isExpired(cookie)) {
                map.remove(keyOf(cookie));
            } else {
                map.put(keyOf(cookie), cookie);
            }
            changed.add(cookie.domain());
        }
        for (String domain : changed) {
            persist(domain);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Scans every domain because a cookie for a parent domain also matches a subdomain;
        // matches checks the domain, the path and the secure flag.
        for (Map<String, Cookie> map : cookies.values()) {
            Iterator<Cookie> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (isExpired(cookie)) {
                    // Expired cookies are dropped from memory here but not from storage.
                    iterator.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    /**
     * @param url a URL, or a bare host that is taken as https
     */
    public List<Cookie> loadCookies(String url) {
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url.contains("://") ? url : "https://" + url);
        return httpUrl == null ? new ArrayList<Cookie>() : loadForRequest(httpUrl);
    }

    /**
     * Removes the cookie with the same name, domain and path as the given one.
     */
    public synchronized void removeCookie(String host, Cookie cookie) {
        Map<String, Cookie> map = cookies.get(cookie.domain());
        if (map != null && map.remove(keyOf(cookie)) != null) {
            persist(cookie.domain());
        }
    }

    /**
     * The login token cookie for the host, or for any host when host is null; null when none.
     */
    public synchronized String getToken(String host) {
        for (Map<String, Cookie> map : cookies.values()) {
            for (Cookie cookie : map.values()) {
                // Returns the first match in the order the domains were added; host is tested as
                // an https URL, and a host that forms no valid URL makes HttpUrl.get throw.
                if (TOKEN_COOKIE.equals(cookie.name()) && !isExpired(cookie)
                        && (host == null || cookie.matches(HttpUrl.get("https://" + host + "/")))) {
                    return cookie.value();
                }
            }
        }
        return null;
    }
}
