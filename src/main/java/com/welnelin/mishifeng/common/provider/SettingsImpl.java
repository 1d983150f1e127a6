/*
 * Implements ISettings on a SharedPreferences file in which each value is stored AES-encrypted
 * under a fixed key string, with a read-write lock around reads and writes. The constructor keeps
 * the file in a static field, so all instances share the last non-null file passed in.
 * migratePreferences copies an older plain preferences file into this store through the Settings
 * facade. getCookies turns the cookies OkCookieProvider holds for a URL into header-style strings.
 */
package com.welnelin.mishifeng.common.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnelin.android.arch.cookie.OkCookieProvider;
import com.welnelin.android.common.utils.AESUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Cookie;

/**
 * 加密存储实现
 */

public class SettingsImpl implements ISettings {

    /**
     * A constructor call with null leaves the previous file in place; until a non-null file is
     * given, getString and putString hit a null reference, catch it and return defValue or false.
     */
    private static SharedPreferences preferences;
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public SettingsImpl(SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        SettingsImpl.preferences = preferences;
    }

    /**
     * 将指定的旧配置文件中的数据转存到加密存储中，并清空旧配置
     */
    public static void migratePreferences(Context context, String name) {
        if (context == null) return;
        try {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // The copy_and_clear flag makes the migration run once per file; it is set before
            // copying, so a migration that has started is not started again.
            if (sp == null || sp.getBoolean("copy_and_clear", false)) {
                return;
            }

            sp.edit().putBoolean("copy_and_clear", true).apply();

            Map<String, ?> prefs = sp.getAll();
            if (prefs != null && !prefs.isEmpty()) {
                for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                    Object obj = entry.getValue();
                    if (obj == null) continue;
                    try {
                        if (obj instanceof String) {
                            // Writes go through Settings, so Settings.setProvider must already
                            // hold an implementation, or each putString returns false and the
                            // value is not copied. Types other than the six listed, such as string
                            // sets, are skipped.
                            Settings.putString(entry.getKey(), String.valueOf(obj));
                        } else if (obj instanceof Boolean) {
                            Settings.putString(entry.getKey(), Boolean.toString((Boolean) obj));
                        } else if (obj instanceof Long) {
                            Settings.putString(entry.getKey(), Long.toString((Long) obj));
                        } else if (obj instanceof Integer) {
                            Settings.putString(entry.getKey(), Integer.toString((Integer) obj));
                        } else if (obj instanceof Double) {
                            Settings.putString(entry.getKey(), Double.toString((Double) obj));
                        } else if (obj instanceof Float) {
                            Settings.putString(entry.getKey(), Float.toString((Float) obj));
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // clear() also removes the flag, so it is written again right after to keep later
            // calls from running the copy again.
            sp.edit().clear().apply();
            sp.edit().putBoolean("copy_and_clear", true).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getString(String key, String defValue) {
        try {
            lock.readLock().lock();
            String value = preferences.getString(key, null);
            if (value != null) {
                // 空字符串不解密，原样返回
                if (TextUtils.isEmpty(value)) {
                    return value;
                }
                // The same key string is used as in putString; a null or empty decryption result
                // falls through to defValue, as does any exception.
                value = AESUtil.decrypt(value, "YOUR_AES_KEY");
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }
        return defValue;
    }

    @Override
    public boolean putString(String key, String value) {
        try {
            lock.writeLock().lock();
            // apply() only queues the disk write, so true means the encrypted value reached the
            // in-memory preferences, not that it is on disk.
            preferences.edit().putString(key, AESUtil.encrypt(value, "YOUR_AES_KEY")).apply();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
        return false;
    }

    @Override
    public HashMap<String, String> getCookies(String url) {
        HashMap<String, String> cookies = new HashMap<>();
        OkCookieProvider cookieProvider = OkCookieProvider.getInstance();
        // Without a cookie provider an empty map is returned, not null.
        if (cookieProvider == null) {
            return cookies;
        }
        String format = "%s=%s;domain=%s;path=%s";
        for (Cookie cookie : cookieProvider.loadCookies(url)) {
            // The map is keyed by name, domain and path, so every cookie of a domain is kept.
            cookies.put(cookie.name() + "@" + cookie.domain() + cookie.path(), String.format(format, cookie.name(), cookie.value(), cookie.domain(), cookie.path()));
        }
        return cookies;
    }
}
