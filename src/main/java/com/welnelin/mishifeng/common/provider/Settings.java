/*
 * Static facade over one ISettings provider: setProvider installs it, and string reads and writes
 * go straight to it, while int and boolean values are read back from their stored text. Until a
 * provider is set, reads give null or the caller's default and writes return false, so setProvider
 * must run before any code relies on stored values.
 */
package com.welnelin.mishifeng.common.provider;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 加密存储
 */
 
public class Settings {

    /**
     * Shared by every static method here and by the nested Cookie class; each setProvider call
     * replaces it.
     */
    private static ISettings provider;

    public static void setProvider(ISettings provider) {
        Settings.provider = provider;
    }

    /**
     * 获取字符串数据
     * @param key Key
     * @return values
     */
    public static String getString(String key) {
        return provider != null ? provider.getString(key, null) : null;
    }

    public static boolean putString(String key, String value) {
        return provider != null && provider.putString(key, value);
    }

    /**
     * 获取Int数据
     * @param key key
     * @param defValue 默认值
     * @return values
     */
    public static int getInt(String key, int defValue) {
        String temp = getString(key);
        // A missing key and an empty string both give defValue; text that does not parse, such as
        // "12a", is caught below and also gives defValue.
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            return Integer.parseInt(temp);
        } catch (Throwable ignore) {}
        return defValue;
    }

    /**
     * 获取Bool类型数据
     * @param key key
     * @param defValue 默认值
     * @return value
     */
    public static boolean getBoolean(String key, boolean defValue) {
        String temp = getString(key);
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            // parseBoolean does not throw, so any text other than a case-insensitive "true", such
            // as "yes", reads as false rather than defValue.
            return Boolean.parseBoolean(temp);
        } catch (Throwable ignore) {
        }
        return defValue;
    }

    public static class Cookie {

        public static HashMap<String, String> getCookies(String url) {
            return provider == null ? null : provider.getCookies(url);
        }
    }
}
