/*
 * Holds a user's profile as Gson parses it. It covers counts of fans, follows, likes, favourites,
 * coupons and orders, plus profile text, avatar and pendant data, sign-in state, a Page of Article
 * entries and per-tab counts in ArticleTabNumBean. Each field is filled from the key in its
 * annotation; absent numbers stay 0, booleans false and objects null. The follow state arrives
 * under two keys held in separate fields, so the getter that does not match a response's key reads
 * false. Unlike the other models in this package, the class does not implement Serializable.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.welnelin.mishifeng.common.model.Page;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    /** 精选文章 */
    @SerializedName("article")
    private Page<Article> article;

    /** 各文章标签页的数量 */
    @SerializedName("article_tab_num")
    private ArticleTabNumBean articleTabNum;

    /** 头像 */
    @SerializedName("avatar")
    private String avatar;

    /** 头像挂饰id */
    @SerializedName("avatar_pendant_id")
    private int avatarPendantId;

    /** 头像挂饰图片 */
    @SerializedName("avatar_pendant_pic")
    private String avatarPendantPic;

    /** 优惠券 */
    @SerializedName("coupon_num")
    private int couponNum;

    /** 今日收藏数 */
    @SerializedName("daily_favorite_num")
    private int dailyFavoriteNum;

    /**
     * daily_likes_num : 0
     */
    @SerializedName("daily_likes_num")
    private int dailyLikesNum;

    /** 粉丝数量 */
    @SerializedName("fans_num")
    private int fansNum;

    /** 收藏数量 */
    @SerializedName("favorite_num")
    private int favoriteNum;

    /** 关注数量 */
    @SerializedName("follow_num")
    private int followNum;

    /**
     * has_daily_bonus : false
     */
    @SerializedName("has_daily_bonus")
    private boolean hasDailyBonus;

    /**
     * id and userId come from different keys, id and user_id, and are set independently; neither
     * is copied to the other. Both are long, so a value such as 3000000000 parses without
     * overflow.
     */
    @SerializedName("id")
    private long id;

    /** 简介 */
    @SerializedName("introduction")
    private String introduction;

    /** 是否关注 */
    @SerializedName("is_followed")
    private boolean isFollowed;

    /**
     * 搜索列表接口的属性是 followed而 userinfo接口的是 is_followed
     */
    @SerializedName("followed")
    private boolean isSearchFollowed;

    /**
     * Filled from is_talent, read through isTalent() and written through setTalent().
     */
    @SerializedName("is_talent")
    private boolean isTalent;

    /** 签到天数 */
    @SerializedName("keep_sign_days")
    private int keepSignDays;

    /** 等级id */
    @SerializedName("level_id")
    private int levelId;

    /** 点赞数量 */
    @SerializedName("likes_num")
    private int likesNum;

    /** 昵称 */
    @SerializedName("nickname")
    private String nickname;

    /** 订单 */
    @SerializedName("order_num")
    private int orderNum;

    /**
     * total_honey : 0
     */
    @SerializedName("total_honey")
    private int totalHoney;

    @SerializedName("user_id")
    private long userId;

    /** 用户等级 */
    @SerializedName("quality_user")
    private int userType;

    /** 每日签到说明 */
    @SerializedName("about_daily_bonus")
    private String aboutDailyBonus;

    public String getAboutDailyBonus() {
        return aboutDailyBonus;
    }

    /**
     * The field is declared with the type argument Article, so Gson reads the nested object's
     * entries as Article through the field's generic type.
     */
    public Page<Article> getArticle() {
        return article;
    }

    public ArticleTabNumBean getArticleTabNum() {
        return articleTabNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAvatarPendantId() {
        return avatarPendantId;
    }

    public String getAvatarPendantPic() {
        return avatarPendantPic;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public int getDailyFavoriteNum() {
        return dailyFavoriteNum;
    }

    public int getDailyLikesNum() {
        return dailyLikesNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public long getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getKeepSignDays() {
        return keepSignDays;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getLikesNum() {
        return likesNum;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getTotalHoney() {
        return totalHoney;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the value Gson read from the key quality_user.
     */
    public int getUserType() {
        return userType;
    }

    /**
     * isFollowed() and isIsFollowed() both return the is_followed field, so they are two names for
     * one value.
     */
    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * Reads false both when the server sends false and when has_daily_bonus is missing, so the two
     * cases cannot be told apart here.
     */
    public boolean isHasDailyBonus() {
        return hasDailyBonus;
    }

    /**
     * Returns the same value as isFollowed(). Neither method reads the followed key; only
     * isSearchFollowed() returns that one.
     */
    public boolean isIsFollowed() {
        return isFollowed;
    }

    public boolean isSearchFollowed() {
        return isSearchFollowed;
    }

    public boolean isTalent() {
        return isTalent;
    }

    public void setAboutDailyBonus(String aboutDailyBonus) {
        this.aboutDailyBonus = aboutDailyBonus;
    }

    public void setArticle(Page<Article> article) {
        this.article = article;
    }

    public void setArticleTabNum(ArticleTabNumBean articleTabNum) {
        this.articleTabNum = articleTabNum;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarPendantId(int avatarPendantId) {
        this.avatarPendantId = avatarPendantId;
    }

    public void setAvatarPendantPic(String avatarPendantPic) {
        this.avatarPendantPic = avatarPendantPic;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setDailyFavoriteNum(int dailyFavoriteNum) {
        this.dailyFavoriteNum = dailyFavoriteNum;
    }

    public void setDailyLikesNum(int dailyLikesNum) {
        this.dailyLikesNum = dailyLikesNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    /**
     * setFollowed and setIsFollowed both write isFollowed, so calling either one changes what both
     * getters return. Neither touches isSearchFollowed.
     */
    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setHasDailyBonus(boolean hasDailyBonus) {
        this.hasDailyBonus = hasDailyBonus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setKeepSignDays(int keepSignDays) {
        this.keepSignDays = keepSignDays;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setLikesNum(int likesNum) {
        this.likesNum = likesNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * The only writer of isSearchFollowed, so a change made through setFollowed or setIsFollowed
     * is not seen by isSearchFollowed().
     */
    public void setSearchFollowed(boolean searchFollowed) {
        isSearchFollowed = searchFollowed;
    }

    public void setTalent(boolean talent) {
        isTalent = talent;
    }

    public void setTotalHoney(int totalHoney) {
        this.totalHoney = totalHoney;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Counts for the article tabs, read from a nested JSON object. Its keys favorite_num and
     * likes_num reuse the names of outer fields, but Gson resolves them within the nested object.
     * The tab counts and the profile totals are therefore parsed separately and can differ.
     */
    public static class ArticleTabNumBean {
        /** 作品数量 */
        @SerializedName("article_num")
        private int articleNum;

        /** 收藏数量 */
        @SerializedName("favorite_num")
        private int favoriteNum;

        /** 喜欢数量 */
        @SerializedName("likes_num")
        private int likeNum;

        public int getArticleNum() {
            return articleNum;
        }

        public int getFavoriteNum() {
            return favoriteNum;
        }

        /**
         * The field is named likeNum while its key is likes_num; the getter and setter follow the
         * field name.
         */
        public int getLikeNum() {
            return likeNum;
        }

        public void setArticleNum(int articleNum) {
            this.articleNum = articleNum;
        }

        public void setFavoriteNum(int favoriteNum) {
            this.favoriteNum = favoriteNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }
    }
}
