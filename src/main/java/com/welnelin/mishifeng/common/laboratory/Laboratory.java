/*
 * Static access to developer toggles kept in the app's default SharedPreferences. init must run
 * first; until then every getter returns its default and putValue does nothing. The flag getters
 * read the same keys that the laboratory preference screen writes.
 */
package com.welnelin.mishifeng.common.laboratory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Laboratory {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isBugTagsEnabled() {
        return getBoolean("key_bug_tags_enable", true);
    }

    public static boolean isNetProxyEnabled() {
        return getBoolean("key_net_proxy_enable", false);
    }

    public static boolean isWebViewConsoleEnabled() {
        return getBoolean("key_web_view_console_enable", false);
    }

    public static boolean isWebViewDebugEnabled() {
        return getBoolean("key_web_view_debug_enable", false);
    }

    public static String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key) || preferences == null) {
            return defValue;
        }
        // An empty stored string is treated like a missing one and yields defValue.
        String value = preferences.getString(key, "");
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    public static void putValue(String key, Object value) {
        if (preferences == null) {
            return;
        }
        // Booleans and Integers keep their type through a text round trip, e.g. 7 → "7" → 7.
        // Everything else, including a Long or null, is stored as text.
        if (value instanceof Boolean) {
            // apply() saves asynchronously but updates the in-memory value at once.
            preferences.edit().putBoolean(key, Boolean.valueOf(String.valueOf(value))).apply();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, Integer.valueOf(String.valueOf(value))).apply();
        } else {
            preferences.edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (TextUtils.isEmpty(key) || preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    public static String getNetProxyInfo() {
        // The default is a JSON template with type http, an empty host and port 8888.
        return getString("key_net_proxy_info", "{\n\"type\":\"http\",\n\"host\":\"\",\n\"port\":8888\n}");
    }

}
