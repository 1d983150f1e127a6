/*
 * Tree of per-user settings that Gson fills from nested JSON objects. Each nested bean stays null
 * when its key is missing, so callers check getVideo, getFirstOrderBenefit and
 * getUserLevelInfoBean for null before reading deeper. The top-level setters and those on
 * VideoBean and VideoTime let code put a config together without JSON. userLevelInfoBean has a
 * getter only.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * Per-user settings loaded after sign-in (video publishing rights, first-order benefit, level).
 * AccountUtils builds a default one when none is loaded.
 */
public class UserConfig {
    @SerializedName("video")
    private VideoBean video;
    @SerializedName("first_order_benefit")
    private FirstOrderBenefitBean firstOrderBenefit;
    /**
     * The JSON key is user_level_info, and the field keeps the Bean suffix in its getter name.
     */
    @SerializedName("user_level_info")
    private UserLevelInfoBean userLevelInfoBean;

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public FirstOrderBenefitBean getFirstOrderBenefit() {
        return firstOrderBenefit;
    }

    public void setFirstOrderBenefit(FirstOrderBenefitBean firstOrderBenefit) {
        this.firstOrderBenefit = firstOrderBenefit;
    }

    public UserLevelInfoBean getUserLevelInfoBean() {
        return userLevelInfoBean;
    }

    /**
     * Whether the user may publish videos; tips is shown when not.
     */
    public static class VideoBean {
        @SerializedName("permission")
        private boolean permission;
        @SerializedName("tips")
        private String tips;
        /**
         * Null when the answer has no time key, even when permission is true.
         */
        @SerializedName("time")
        private VideoTime time;

        /**
         * False when the permission key is missing, because a boolean field defaults to false.
         */
        public boolean isPermission() {
            return permission;
        }

        public void setPermission(boolean permission) {
            this.permission = permission;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public VideoTime getTime() {
            return time;
        }

        public void setTime(VideoTime time) {
            this.time = time;
        }
    }

    /**
     * Allowed video length, in seconds.
     */
    public static class VideoTime {
        /**
         * Both limits default to 0 when their key is missing. Nothing here checks that min is no
         * greater than max.
         */
        @SerializedName("max")
        private int max;
        @SerializedName("min")
        private int min;

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }

    /**
     * The first-order cash-back offer: a notice text, whether to pop the dialog, how many days it
     * lasts and the most honey (g) it returns.
     */
    public static class FirstOrderBenefitBean {
        @SerializedName("top_tips")
        private String topTips;
        /**
         * Gson matches this field through SerializedName, so the Java name does not have to follow
         * the JSON key.
         */
        @SerializedName("is_show_pop")
        private boolean isShowPop;
        @SerializedName("max_days")
        private int maxDays;
        @SerializedName("max_honey")
        private int maxHoney;

        public String getTopTips() {
            return topTips;
        }

        public boolean isIsShowPop() {
            return isShowPop;
        }

        /**
         * The only setter of this bean, so isShowPop is the one field code can change here after
         * parsing.
         */
        public void setIsShowPop(boolean isShowPop) {
            this.isShowPop = isShowPop;
        }

        public int getMaxDays() {
            return maxDays;
        }

        public int getMaxHoney() {
            return maxHoney;
        }
    }

    /**
     * The user's level, and whether the level-up dialog should show.
     */
    public static class UserLevelInfoBean {
        /**
         * 0 when the key is missing.
         */
        @SerializedName("level_id")
        private int levelId;
        @SerializedName("show_upgrade_pop")
        private boolean showUpgradePop;

        public int getLevelId() {
            return levelId;
        }

        public boolean isShowUpgradePop() {
            return showUpgradePop;
        }
    }
}
