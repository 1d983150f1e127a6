/*
 * getInstance() reads the stored JSON string on every call but parses it only when it differs from
 * the string the shared instance came from. A new answer written by the splash screen therefore
 * shows up on the next call, while repeated calls return the same object. The settings read
 * happens outside the lock; the compare and the swap of instance and instanceJson happen inside
 * it, so the pair always matches. reset() pins a given object to the current string. Protocols and
 * ServiceWx are read-only Gson models, and their getters return null for absent keys.
 */
package com.welnelin.mishifeng.common.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.welnelin.mishifeng.common.provider.Settings;

import java.util.List;

import timber.log.Timber;

/**
 * App-wide configuration from the server. The splash screen stores the answer's JSON under the
 * "config" setting; getInstance() reads it from there.
 */
public class AppConfig {
    private static final String SETTINGS_KEY = "config";
    /**
     * Guards instance and instanceJson as one pair.
     */
    private static final Object lock = new Object();
    /**
     * The shared config and the stored JSON it stands for; getInstance() parses again when the
     * stored JSON changes.
     */
    private static AppConfig instance;
    private static String instanceJson;

    @SerializedName("force_login")
    private boolean forceLogin;
    /**
     * Version of the city list; a change makes the app download the list again.
     */
    @SerializedName("city_list_version")
    private long cityListVersion;
    /**
     * The city of the client's IP, the default when none has been chosen.
     */
    @SerializedName("ip_city")
    private City ipCity;
    @SerializedName("protocols")
    private Protocols protocols;
    /**
     * Whether device fingerprinting (black_box) is on.
     */
    @SerializedName("tongdun_fingerprint")
    private boolean tongdunFingerprint;
    /**
     * Whether exposure ("ex_") events are tracked.
     */
    @SerializedName("track_display")
    private boolean trackDisplay;
    @SerializedName("honey")
    private Honey honey;
    /**
     * Customer-service WeChat accounts; the first one is offered.
     */
    @SerializedName("service_wxs")
    private List<ServiceWx> serviceWxs;
    /**
     * Link (scheme or URL) to the rules of free activities.
     */
    @SerializedName("free_activity_rule")
    private String freeActivityRule;
    /**
     * Share channels to offer; null means the default set.
     */
    @SerializedName("share_channel")
    private List<String> shareChannel;

    /**
     * The stored config, or an empty one (every switch off) when none is stored or it does not
     * parse. Never null.
     */
    public static AppConfig getInstance() {
        // Read before taking the lock, so no settings access happens while the lock is held.
        String json = Settings.getString(SETTINGS_KEY);
        synchronized (lock) {
            // TextUtils.equals treats two nulls as equal, so with nothing stored the empty config
            // is built once and then reused.
            if (instance == null || !TextUtils.equals(json, instanceJson)) {
                AppConfig parsed = null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // A stored "null" makes fromJson return null, which the fallback below
                        // covers; malformed text throws a JsonParseException subtype.
                        parsed = new Gson().fromJson(json, AppConfig.class);
                    } catch (JsonParseException e) {
                        Timber.w(e, "bad stored app config");
                    }
                }
                // The empty fallback has every boolean false, cityListVersion 0, and every object
                // and list null, so callers must check getIpCity(), getProtocols() and the lists
                // for null.
                instance = parsed != null ? parsed : new AppConfig();
                // The string is recorded even when it failed to parse, so bad JSON is parsed again
                // only after it changes, not on every call.
                instanceJson = json;
            }
            // A replaced instance is a new object; code still holding the old one keeps the old
            // values.
            return instance;
        }
    }

    /**
     * Makes this config the shared one that getInstance() returns, in place of the one read from
     * the stored JSON; it stays so until that stored JSON changes again.
     */
    public void reset() {
        String json = Settings.getString(SETTINGS_KEY);
        synchronized (lock) {
            // This object is paired with the current stored string, so getInstance() keeps
            // returning it until a different string is stored; storing the same string again does
            // not undo it.
            instance = this;
            instanceJson = json;
        }
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public long getCityListVersion() {
        return cityListVersion;
    }

    public City getIpCity() {
        return ipCity;
    }

    public Protocols getProtocols() {
        return protocols;
    }

    public boolean isTongdunFingerprint() {
        return tongdunFingerprint;
    }

    public boolean isTrackDisplay() {
        return trackDisplay;
    }

    public Honey getHoney() {
        return honey;
    }

    public List<ServiceWx> getServiceWxs() {
        // Null when the key is absent, and possibly empty.
        return serviceWxs;
    }

    public String getFreeActivityRule() {
        return freeActivityRule;
    }

    public List<String> getShareChannel() {
        return shareChannel;
    }

    /**
     * Links of the user agreement, the privacy policy and the about page.
     */
    public static class Protocols {
        /**
         * Each link is null when its key is absent from the answer.
         */
        @SerializedName("user_service")
        private String user_service;
        @SerializedName("user_privacy")
        private String user_privacy;
        @SerializedName("about_us")
        private String about_us;

        public String getUser_service() {
            return user_service;
        }

        public String getUser_privacy() {
            return user_privacy;
        }

        public String getAbout_us() {
            return about_us;
        }
    }

    /**
     * A customer-service WeChat account: its avatar, a description and the WeChat id to copy.
     */
    public static class ServiceWx {
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("desc")
        private String desc;
        @SerializedName("user_name")
        private String userName;

        public String getAvatar() {
            return avatar;
        }

        public String getDesc() {
            return desc;
        }

        public String getUserName() {
            return userName;
        }
    }
}
