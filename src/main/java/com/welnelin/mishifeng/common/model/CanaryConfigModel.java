/*
 * Holds remote configuration for monitor reporting, external scheme prefixes, feedback types and
 * link domain lists, and caches it as JSON in Settings. getInstance restores the cached copy
 * lazily. saveCanaryConfig replaces the in-memory instance and rewrites the cache.
 */
package com.welnelin.mishifeng.common.model;

import android.text.TextUtils;

import com.welnelin.mishifeng.common.provider.Settings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缓存到本地的配置模型
 */
public class CanaryConfigModel implements Serializable {
    /**
     * Settings key under which saveCanaryConfig stores, and getInstance reads, the Gson JSON of
     * the whole model.
     */
    public static final String KEY_CANARY_CONFIG_CACHE = "key.canary.config.cache";

    @SerializedName("monitor_report")
    public MonitorReport monitorReport;

    @SerializedName("outside_scheme")
    public OutsideScheme outsideScheme;

    @SerializedName("feedback_type_list")
    public ArrayList<FeedbackType> feedbackTypeList;

    @SerializedName("domain_list")
    public DomainList domainList;

    private static CanaryConfigModel instance;

    /**
     * Returns null when nothing is cached or parsing throws; instance then stays null, so the next
     * call reads Settings again.
     */
    public static CanaryConfigModel getInstance() {
        if (null == instance) {
            // The second null check inside the lock means that only one of several concurrent
            // callers parses the cache.
            synchronized (CanaryConfigModel.class) {
                if (null == instance) {
                    String cacheStr = Settings.getString(KEY_CANARY_CONFIG_CACHE);
                    if (!TextUtils.isEmpty(cacheStr)) {
                        try {
                            instance = new Gson().fromJson(cacheStr, CanaryConfigModel.class);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Sets the singleton before writing, so getInstance returns this exact object from now on
     * without reloading from Settings.
     */
    public void saveCanaryConfig() {
        instance = this;
        Settings.putString(KEY_CANARY_CONFIG_CACHE, new Gson().toJson(this));
    }


    /**
     * 监控上报配置
     */
    public static class MonitorReport implements Serializable {
        public String enable;
        public String url;
    }

    /**
     * 外部跳转配置
     */
    public static class OutsideScheme implements Serializable {
        public String message;

        /**
         * Keys and values are both strings, read from scheme_prefix.
         */
        @SerializedName("scheme_prefix")
        public HashMap<String, String> schemePrefix;
    }

    /**
     * 问题反馈配置
     */
    public static class FeedbackType implements Serializable {
        public int id;
        public String title;
    }


    /**
     * 外链域名配置
     */
    public static class DomainList implements Serializable {
        /**
         * Gson leaves either list null when its key is absent from the JSON.
         */
        @SerializedName("white_list")
        public ArrayList<String> whiteList;

        @SerializedName("black_list")
        public ArrayList<String> blackList;
    }
}
