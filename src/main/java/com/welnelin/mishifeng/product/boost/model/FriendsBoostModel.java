/*
 * Gson-mapped record for one boost activity entry, used as the element type of the list payloads
 * and of PreFriendsBoostPage. Flat fields cover the activity (act_*), its group (group_*), a fail
 * prize, display settings, popups, rules and share data, while three nested static classes shape
 * the nested JSON objects and arrays. Nothing is computed or validated: each getter returns the
 * stored value and each setter overwrites it, so lists and nested objects are shared by reference
 * with callers. The nested classes implement Serializable because default Java serialization
 * throws NotSerializableException on any non-serializable object it reaches.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.welnelin.share.ShareBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendsBoostModel implements Serializable {
    @SerializedName("act_biz_id")
    private long actBizId;
    /**
     * Parsed into the nested ActBizInfo type and left null when the key is absent; the same type
     * is reused for fail_prize_info.
     */
    @SerializedName("act_biz_info")
    private ActBizInfo actBizInfo;
    /**
     * Times and ids are longs and counts and codes are ints, with no units, constants or checks
     * defined here; a missing numeric key leaves 0 or false, so an absent key cannot be told apart
     * from a sent zero.
     */
    @SerializedName("act_end_time")
    private long actEndTime;
    @SerializedName("act_id")
    private long actId;
    /**
     * Stored as sent; nothing here stops it going negative or checks it against any limit.
     */
    @SerializedName("act_left_stock")
    private int actLeftStock;
    @SerializedName("act_name")
    private String actName;
    @SerializedName("act_start_time")
    private long actStartTime;
    @SerializedName("act_status")
    private int actStatus;
    @SerializedName("act_type")
    private int actType;
    /**
     * Same FriendsBoostListBgAd shape as the list-level background ad, here attached to a single
     * entry.
     */
    @SerializedName("bg_ad")
    private FriendsBoostListBgAd bgAd;
    @SerializedName("bg_color")
    private String bgColor;
    /**
     * The fail prize trio mirrors the act_biz trio: an id, an ActBizInfo detail object and an int
     * type code.
     */
    @SerializedName("fail_prize_id")
    private long failPrizeId;
    @SerializedName("fail_prize_info")
    private ActBizInfo failPrizeInfo;
    @SerializedName("fail_prize_type")
    private int failPrizeType;
    /**
     * groupCurrentSize and groupSize are independent ints; nothing keeps one at or below the
     * other, so values 6 and 5 are stored exactly as given.
     */
    @SerializedName("group_current_size")
    private int groupCurrentSize;
    @SerializedName("group_end_time")
    private long groupEndTime;
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("group_size")
    private int groupSize;
    @SerializedName("group_start_time")
    private long groupStartTime;
    @SerializedName("group_status")
    private int groupStatus;
    @SerializedName("group_success_time")
    private long groupSuccessTime;
    /**
     * Built as a list of GroupSupportUsers; it is null, not empty, when the key is missing, so
     * callers must null-check before iterating.
     */
    @SerializedName("group_support_users")
    private List<GroupSupportUsers> groupSupportUsers;
    @SerializedName("group_user_id")
    private long groupUserId;
    /**
     * The field keeps the is prefix, giving the getter isOwn() and the setter setOwn(); Gson reads
     * and writes the field directly, so the accessor names do not affect the JSON key fixed by the
     * annotation.
     */
    @SerializedName("is_own")
    private boolean isOwn;
    /**
     * The field name popLists differs from the key pop_list; each array element becomes a PopList.
     */
    @SerializedName("pop_list")
    private List<PopList> popLists;
    private List<String> rules;
    /**
     * Parsed with ShareBean's own mapping; when non-null it must itself be serializable, or Java
     * serialization of this model fails.
     */
    private ShareBean share;
    private boolean supported;

    public long getActBizId() {
        return actBizId;
    }

    public ActBizInfo getActBizInfo() {
        return actBizInfo;
    }

    public long getActEndTime() {
        return actEndTime;
    }

    public long getActId() {
        return actId;
    }

    public int getActLeftStock() {
        return actLeftStock;
    }

    public String getActName() {
        return actName;
    }

    public long getActStartTime() {
        return actStartTime;
    }

    public int getActStatus() {
        return actStatus;
    }

    public int getActType() {
        return actType;
    }

    public FriendsBoostListBgAd getBgAd() {
        return bgAd;
    }

    public String getBgColor() {
        return bgColor;
    }

    public long getFailPrizeId() {
        return failPrizeId;
    }

    public ActBizInfo getFailPrizeInfo() {
        return failPrizeInfo;
    }

    public int getFailPrizeType() {
        return failPrizeType;
    }

    public int getGroupCurrentSize() {
        return groupCurrentSize;
    }

    public long getGroupEndTime() {
        return groupEndTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public long getGroupStartTime() {
        return groupStartTime;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public long getGroupSuccessTime() {
        return groupSuccessTime;
    }

    public List<GroupSupportUsers> getGroupSupportUsers() {
        return groupSupportUsers;
    }

    public long getGroupUserId() {
        return groupUserId;
    }

    public List<PopList> getPopLists() {
        return popLists;
    }

    public List<String> getRules() {
        return rules;
    }

    public ShareBean getShare() {
        return share;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setActBizId(long actBizId) {
        this.actBizId = actBizId;
    }

    public void setActBizInfo(ActBizInfo actBizInfo) {
        this.actBizInfo = actBizInfo;
    }

    public void setActEndTime(long actEndTime) {
        this.actEndTime = actEndTime;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public void setActLeftStock(int actLeftStock) {
        this.actLeftStock = actLeftStock;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setActStartTime(long actStartTime) {
        this.actStartTime = actStartTime;
    }

    public void setActStatus(int actStatus) {
        this.actStatus = actStatus;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public void setBgAd(FriendsBoostListBgAd bgAd) {
        this.bgAd = bgAd;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setFailPrizeId(long failPrizeId) {
        this.failPrizeId = failPrizeId;
    }

    public void setFailPrizeInfo(ActBizInfo failPrizeInfo) {
        this.failPrizeInfo = failPrizeInfo;
    }

    public void setFailPrizeType(int failPrizeType) {
        this.failPrizeType = failPrizeType;
    }

    public void setGroupCurrentSize(int groupCurrentSize) {
        this.groupCurrentSize = groupCurrentSize;
    }

    public void setGroupEndTime(long groupEndTime) {
        this.groupEndTime = groupEndTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setGroupStartTime(long groupStartTime) {
        this.groupStartTime = groupStartTime;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public void setGroupSuccessTime(long groupSuccessTime) {
        this.groupSuccessTime = groupSuccessTime;
    }

    public void setGroupSupportUsers(List<GroupSupportUsers> groupSupportUsers) {
        this.groupSupportUsers = groupSupportUsers;
    }

    public void setGroupUserId(long groupUserId) {
        this.groupUserId = groupUserId;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    public void setPopLists(List<PopList> popLists) {
        this.popLists = popLists;
    }

    public void setRules(List<String> rules) {
        this.rules = rules;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Shape shared by act_biz_info and fail_prize_info: identifiers, two int prices, a picture, a
     * link and texts, all kept as sent with no unit conversion or comparison between the current
     * and market price.
     */
    public static class ActBizInfo implements Serializable {
        @SerializedName("branch_id")
        private long branchId;
        @SerializedName("current_price")
        private int currentPrice;
        private long id;
        private String link;
        @SerializedName("market_price")
        private int marketPrice;
        private String pic;
        /**
         * Same suc_btn_txt key that PopList maps to btnText, read here under a different field
         * name.
         */
        @SerializedName("suc_btn_txt")
        private String sucBtntxt;
        /**
         * The JSON key comes from the field name "tip" under the default naming policy while the
         * accessors are getTips and setTips, so renaming the field changes the key but renaming
         * the accessors does not.
         */
        private String tip;
        private String title;

        public long getBranchId() {
            return branchId;
        }

        public int getCurrentPrice() {
            return currentPrice;
        }

        public long getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public int getMarketPrice() {
            return marketPrice;
        }

        public String getPic() {
            return pic;
        }

        public String getSucBtntxt() {
            return sucBtntxt;
        }

        public String getTips() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        public void setBranchId(long branchId) {
            this.branchId = branchId;
        }

        public void setCurrentPrice(int currentPrice) {
            this.currentPrice = currentPrice;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMarketPrice(int marketPrice) {
            this.marketPrice = marketPrice;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setSucBtntxt(String sucBtntxt) {
            this.sucBtntxt = sucBtntxt;
        }

        public void setTips(String tips) {
            this.tip = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One popup entry from pop_list: title, content, link and button text, all strings that stay
     * null when their keys are missing.
     */
    public static class PopList implements Serializable {
        @SerializedName("suc_btn_txt")
        private String btnText;
        private String content;
        private String link;
        private String title;

        public String getBtnText() {
            return btnText;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One supporter from group_support_users, holding ids, an int quality code, a nickname and an
     * avatar.
     */
    public static class GroupSupportUsers implements Serializable {
        @SerializedName("level_id")
        private long levelId;
        @SerializedName("quality_user")
        private int qualityUser;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("user_nickname")
        private String userNickname;
        /**
         * Gson builds this class through the implicit no-argument constructor, which runs this
         * initializer, so a missing user_avatar key leaves an empty string rather than null,
         * unlike the nickname.
         */
        @SerializedName("user_avatar")
        private String userAvatar = "";

        public long getLevelId() {
            return levelId;
        }

        public int getQualityUser() {
            return qualityUser;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setLevelId(long levelId) {
            this.levelId = levelId;
        }

        public void setQualityUser(int qualityUser) {
            this.qualityUser = qualityUser;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }
    }
}
