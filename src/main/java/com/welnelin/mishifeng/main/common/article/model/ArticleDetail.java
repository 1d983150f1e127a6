/*
 * Holds a whole article as one Gson-read object: the author and whether the viewer follows them,
 * the text and pictures, the review and pick flags, and the viewer's like and favourite. It also
 * holds the linked products as ActivityBean, the shop as flat branch fields and the share data as
 * DetailShare. Setters exist only for id, followed, the like and favourite counts and states, and
 * the shop's favourite status, so only these can change after reading. Both nested classes are
 * Serializable like the outer one, so the whole object can be passed on as one value.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.welnelin.mishifeng.common.model.Tags;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An article as its detail page shows it, with its author, its shop, its products and the viewer's
 * like and favourite.
 */
public class ArticleDetail implements Serializable {
    @SerializedName("id")
    private int id;
    /** The author */
    @SerializedName("user_id")
    private long userId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    /** Pendant drawn over the avatar */
    @SerializedName("avatar_pendant_pic")
    private String avatarPendantPic;
    /**
     * levelId is stored as the answer gives it; no range is checked here.
     */
    @SerializedName("level_id")
    private int levelId;
    /** 0 none, 1-4 the author's badge */
    @SerializedName("quality_user")
    private int userType;
    /** The author's articles */
    @SerializedName("article_num")
    private int articleNum;
    /** The author's fans */
    @SerializedName("fans_num")
    private int fansNum;
    /** Whether the viewer follows the author */
    @SerializedName("is_followed")
    private boolean followed;
    @SerializedName("title")
    private String title;
    /** Text; line breaks written as <br /> */
    @SerializedName("content")
    private String content;
    /**
     * picList and tags are null, not empty, when their keys are missing, so a reader must check
     * before iterating.
     */
    @SerializedName("pic_list")
    private List<PicListBean> picList;
    @SerializedName("tags")
    private List<Tags> tags;
    /** Seconds */
    @SerializedName("created_at")
    private long createdAt;
    /** 2 in review, 5 taken down */
    @SerializedName("status")
    private int status;
    /** 1: picked by the editors (精选) */
    @SerializedName("recommend")
    private int recommend;
    /** 1: a high-quality article */
    @SerializedName("high_quality")
    private int highQuality;
    /** The author's rating of the shop times ten */
    @SerializedName("star")
    private int star;
    /** The order the article was written for, 0 for none */
    @SerializedName("order_id")
    private long orderId;
    /**
     * commentNum has no setter, so it keeps the count the answer gave.
     */
    @SerializedName("comment_num")
    private int commentNum;
    /**
     * likesNum and likesStatus have separate setters and nothing ties them together. A caller
     * toggling a like must change both: for example, 10 likes and false become 11 and true.
     */
    @SerializedName("likes_num")
    private int likesNum;
    /**
     * Favourites work the same way: setFavoriteStatus leaves favoriteNum unchanged, so 4 and false
     * become 5 and true only if both setters are called.
     */
    @SerializedName("favorite_num")
    private int favoriteNum;
    /** Whether the viewer likes it */
    @SerializedName("likes_status")
    private boolean likesStatus;
    /** Whether the viewer has it among the favourites */
    @SerializedName("favorite_status")
    private boolean favoriteStatus;
    /** Products (activities) the article links to */
    @SerializedName("activity_list")
    private List<ActivityBean> activityList;
    /** The shop; branch fields are empty when the article names none */
    @SerializedName("branch_id")
    private long branchId;
    /**
     * branchName and branchTmpName are separate fields, and the answer decides which one is
     * filled, so a reader looking for a shop name should try both.
     */
    @SerializedName("branch_name")
    private String branchName;
    /** A shop name the author typed that is no listed shop */
    @SerializedName("branch_tmp_name")
    private String branchTmpName;
    @SerializedName("branch_head_pic")
    private String branchHeadPic;
    @SerializedName("branch_address")
    private String branchAddress;
    @SerializedName("branch_phone")
    private String branchPhone;
    /**
     * branchLat and branchLng default to 0.0 when absent, which is a valid coordinate, so 0.0 does
     * not by itself mean there is no shop.
     */
    @SerializedName("branch_lat")
    private double branchLat;
    @SerializedName("branch_lng")
    private double branchLng;
    /** Rating times ten */
    @SerializedName("branch_star")
    private int branchStar;
    /**
     * branchArticleCount counts the shop's articles, while articleNum counts the author's.
     */
    @SerializedName("branch_article_count")
    private int branchArticleCount;
    /** Metres from the viewer */
    @SerializedName("branch_distance")
    private int branchDistance;
    /** Whether the viewer has the shop among the favourites */
    @SerializedName("branch_favorite_status")
    private boolean branchFavoriteStatus;
    /**
     * shareInfo stays null when the answer carries no share_info.
     */
    @SerializedName("share_info")
    private DetailShare shareInfo;

    public int getId() {
        return id;
    }

    /**
     * setId replaces only the id; every other field keeps what the answer gave.
     */
    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarPendantPic() {
        return avatarPendantPic;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getUserType() {
        return userType;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    /**
     * setFollowed changes only the flag; fansNum has no setter and keeps the answer's count.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFollowed() {
        return followed;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<PicListBean> getPicList() {
        return picList;
    }

    public List<Tags> getTags() {
        return tags;
    }

    /**
     * This value is in seconds, so multiply by 1000 for a millisecond time; for example, 90
     * becomes 90000.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getHighQuality() {
        return highQuality;
    }

    /**
     * Divide by 10.0 to get stars: 45 gives 4.5, whereas integer division by 10 would give 4.
     */
    public int getStar() {
        return star;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setLikesNum(int likesNum) {
        this.likesNum = likesNum;
    }

    public int getLikesNum() {
        return likesNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setLikesStatus(boolean likesStatus) {
        this.likesStatus = likesStatus;
    }

    public boolean isLikesStatus() {
        return likesStatus;
    }

    public void setFavoriteStatus(boolean favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public boolean isFavoriteStatus() {
        return favoriteStatus;
    }

    public List<ActivityBean> getActivityList() {
        return activityList;
    }

    public long getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchTmpName() {
        return branchTmpName;
    }

    public String getBranchHeadPic() {
        return branchHeadPic;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public String getBranchPhone() {
        return branchPhone;
    }

    public double getBranchLat() {
        return branchLat;
    }

    public double getBranchLng() {
        return branchLng;
    }

    public int getBranchStar() {
        return branchStar;
    }

    public int getBranchArticleCount() {
        return branchArticleCount;
    }

    public int getBranchDistance() {
        return branchDistance;
    }

    public boolean isBranchFavoriteStatus() {
        return branchFavoriteStatus;
    }

    public void setBranchFavoriteStatus(boolean branchFavoriteStatus) {
        this.branchFavoriteStatus = branchFavoriteStatus;
    }

    public DetailShare getShareInfo() {
        return shareInfo;
    }

    /**
     * What a share of the article shows; public fields as ShareBean takes them.
     */
    public static class DetailShare implements Serializable {
        /**
         * These fields are public and filled directly by Gson, and there are no getters.
         */
        @SerializedName("title")
        public String title;
        @SerializedName("pic")
        public String pic;
        @SerializedName("link")
        public String link;
        /**
         * descWechat and descWeibo are separate texts, one for each share target, and one may be
         * null while the other is set.
         */
        @SerializedName("desc_wechat")
        public String descWechat;
        @SerializedName("desc_weibo")
        public String descWeibo;
        /** Shared as a WeChat mini program page (userName, pagePath). */
        @SerializedName("is_mini")
        public boolean isMini;
        /**
         * userName and pagePath may be null when isMini is false, since Gson leaves absent keys
         * unset.
         */
        @SerializedName("user_name")
        public String userName;
        @SerializedName("page_path")
        public String pagePath;
    }

    /**
     * A product (activity) the article links to; keys as the product module's Product, which reads
     * the list again. Prices in fen.
     */
    public static class ActivityBean implements Serializable {
        /**
         * This id is a long and names the product, not the article that links to it.
         */
        @SerializedName("id")
        private long id;
        @SerializedName("item_name")
        private String itemName;
        @SerializedName("item_pic")
        private String itemPic;
        /**
         * For example, a price of 1990 fen is 19.90 yuan, so divide by 100 for display.
         */
        @SerializedName("current_price")
        private int currentPrice;
        @SerializedName("market_price")
        private int marketPrice;
        /** 1 a group-buy activity (团购活动), 2 a shop-visit activity (探店活动) */
        @SerializedName("source_type")
        private int sourceType;

        public long getId() {
            return id;
        }

        public String getItemName() {
            return itemName;
        }

        public String getItemPic() {
            return itemPic;
        }

        public int getCurrentPrice() {
            return currentPrice;
        }

        public int getMarketPrice() {
            return marketPrice;
        }

        /**
         * Values other than 1 and 2 are passed through unchecked.
         */
        public int getSourceType() {
            return sourceType;
        }
    }
}
