/*
 * Static wrappers over one SharedPreferences file named mishifeng, opened once through the
 * application when the class is first used. The plain writers call apply, which updates memory at
 * once and writes to disk in the background; the "2" writers commit instead. Reads see values from
 * either kind of writer immediately.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnelin.android.arch.platform.BaseApplication;

public class PreferenceUtils {

    private static SharedPreferences preferences;

    static {
        // Private mode restricts the file to this app.
        preferences = BaseApplication.getInstance().getSharedPreferences("mishifeng", Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns the default when the key is absent. A key stored with a different type
     * makes the platform getter throw ClassCastException.
     */
    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Reads an int and widens it to long on return.
     */
    public static long getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /*
     * The "2" writers commit at once, so the value is on disk when they return; they return
     * whether the write succeeded.
     */

    public static boolean putLong2(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public static boolean putString2(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public static boolean putBoolean2(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean remove2(String key) {
        return preferences.edit().remove(key).commit();
    }
}
