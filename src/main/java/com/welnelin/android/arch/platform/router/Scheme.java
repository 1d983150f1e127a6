/*
 * Holds a route as scheme, host and path plus a map of extras, built either from its parts or by
 * parsing a URL whose query parameters become String extras. Typed getters read extras by key and
 * fall back to a default when the key is absent or the value doesn't parse. Path helpers strip a
 * version segment or take the last path segment. The extras can be turned back into a Uri with
 * query parameters or into a Bundle. Extras may stay null until ensureExtras runs, which the typed
 * getters, putString and toUri call first.
 */
package com.welnelin.android.arch.platform.router;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 路由的封装类
 */
public class Scheme implements Serializable {
    private final String scheme;
    private final String host;
    private final String path;
    /**
     * Key-to-value map carried with the route. Values parsed from a URL are Strings, while the
     * four-argument constructor can supply any object types. It may be null until ensureExtras
     * runs.
     */
    private HashMap<String, Object> extras;

    public Scheme(String scheme, String host, String path) {
        this(scheme, host, path, null);
    }

    /**
     * Stores the given map itself, so later changes by the caller show up in this route's extras
     * and in toUri output.
     */
    public Scheme(String scheme, String host, String path, HashMap<String, Object> extras) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.extras = extras;
    }

    /**
     * Creates the extras map on first use so the getters can read it without null checks, checking
     * again under the lock on this object before creating it.
     */
    private void ensureExtras() {
        if (extras == null) {
            synchronized (this) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
            }
        }
    }

    /**
     * 从 url 字符串里解析
     */
    public static Scheme from(String url) {
        // Uri.parse does not validate, so a malformed string still yields a Scheme whose parts may
        // be null.
        return Scheme.from(Uri.parse(url));
    }

    /**
     * 从 Uri 解析
     */
    public static Scheme from(Uri uri) {
        Scheme scheme = new Scheme(uri.getScheme(), uri.getHost(), uri.getPath());
        // The map is set directly so a parsed route always has non-null extras, even with no query
        // string.
        scheme.extras = new HashMap<>();
        // Android's Uri throws UnsupportedOperationException here for non-hierarchical URIs. For a
        // repeated key, getQueryParameter keeps only the first value, so "?a=1&a=2" stores a="1".
        Set<String> queryParams = uri.getQueryParameterNames();
        if (queryParams != null && !queryParams.isEmpty()) {
            for (Object key : queryParams) {
                String name = String.valueOf(key);
                scheme.extras.put(name, uri.getQueryParameter(name));
            }
        }
        return scheme;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only the text "true", ignoring case, yields true. parseBoolean does not throw, so a value
     * like "1" or "yes" gives false rather than def.
     */
    public boolean getBoolean(String key, boolean def) {
        ensureExtras();
        Object value = extras.get(key);
        if (value == null) return def;
        try {
            return Boolean.parseBoolean(value.toString());
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Returns the live map, not a copy, and null when the route was built without extras and no
     * getter has run yet.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    /**
     * 转换为没有 api 版本号的 path
     *
     * @return /a/b/123
     */
    public String getFixedPath() {
        // Removes the first "/v" followed by digits, then collapses the first double slash, e.g.
        // "/v2/a/b/123" becomes "/a/b/123". path must not be null here.
        String fixedPath = path.replaceFirst("/v\\d+", "");
        return fixedPath.replaceFirst("//", "/");
    }

    public String getHost() {
        return host;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Parses the value's text, so both the String "5" from a URL and an Integer 5 give 5. Text
     * that isn't a whole number in int range, such as "5.0", returns def.
     */
    public int getInt(String key, int def) {
        ensureExtras();
        Object value = extras.get(key);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.toString());
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * String.split drops trailing empty pieces, so "/a/b/" gives "b". For "/" the split is empty,
     * the index throws, and the catch returns null.
     */
    public String getLastPath() {
        if (TextUtils.isEmpty(path))
            return null;
        try {
            if (!path.contains("/")) return path;
            String[] paths = path.split("/");
            return paths[paths.length - 1];
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Uses the same last-segment rule as getLastPath, parsed as int. "/item/42" gives 42, while a
     * non-numeric or out-of-range segment, an empty path or "/" gives -1.
     */
    public int getLastPathInt() {
        if (TextUtils.isEmpty(path))
            return -1;
        try {
            if (!path.contains("/")) {
                return Integer.parseInt(path);
            }
            String[] paths = path.split("/");
            String last = paths[paths.length - 1];
            if (TextUtils.isEmpty(last)) return -1;
            return Integer.parseInt(last.trim());
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Long variant of getLastPathInt with the same -1 results for missing or unparsable segments.
     * Here the no-slash path is trimmed before parsing too.
     */
    public long getLastPathLong() {
        if (TextUtils.isEmpty(path))
            return -1;
        try {
            if (!path.contains("/")) {
                return Long.parseLong(path.trim());
            }
            String[] paths = path.split("/");
            String last = paths[paths.length - 1];
            if (TextUtils.isEmpty(last)) return -1;
            return Long.parseLong(last.trim());
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * Same lookup as getInt with long range, so "3000000000" parses here but falls back to def in
     * getInt.
     */
    public long getLong(String key, long def) {
        ensureExtras();
        Object value = extras.get(key);
        if (value == null) return def;
        try {
            return Long.parseLong(value.toString());
        } catch (Throwable e) {
            return def;
        }
    }

    public String getPath() {
        return path;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * Only String values are returned. Any other type, such as an Integer passed in through the
     * constructor's map, fails the cast and gives null.
     */
    public String getString(String key) {
        ensureExtras();
        Object value = extras.get(key);
        try {
            return (String) value;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * def applies only when getString gives null. An empty string is returned as is.
     */
    public String getString(String key, String def) {
        String value = getString(key);
        if (value == null) return def;
        return value;
    }

    /**
     * Overwrites any earlier value under key, and the value then appears in toUri and
     * toExtraBundle.
     */
    public void putString(String key, String value) {
        ensureExtras();
        extras.put(key, value);
    }

    /**
     * A leading slash yields an empty first element: "/a/b" gives ["", "a", "b"]. Returns null for
     * a null or empty path.
     */
    public String[] splitPath() {
        if (TextUtils.isEmpty(path))
            return null;
        return path.split("/");
    }

    /**
     * Converts each extra to the matching typed Bundle entry. Null values are skipped, and a null
     * or empty map gives an empty Bundle.
     */
    public Bundle toExtraBundle() {
        Bundle bundle = new Bundle();
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                if (value == null) continue;
                // String, Integer, Long and Boolean are all Serializable, so they are tested
                // before the Serializable branch to keep their typed entries. An object that is
                // both Serializable and Parcelable is stored as Serializable.
                if (value instanceof String) {
                    bundle.putString(entry.getKey(), String.valueOf(value));
                } else if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), Integer.parseInt(String.valueOf(value)));
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), Long.parseLong(String.valueOf(value)));
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(entry.getKey(), Boolean.parseBoolean(String.valueOf(value)));
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(entry.getKey(), (Serializable) value);
                } else if (value instanceof Parcelable) {
                    bundle.putParcelable(entry.getKey(), (Parcelable) value);
                } else {
                    // Any other value falls back to its toString text.
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return bundle;
    }

    @Override
    public String toString() {
        return toUri().toString();
    }

    public Uri toUri() {
        ensureExtras();
        String fullPath = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
        Uri uri = Uri.parse(scheme + "://" + host + fullPath);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }
}
