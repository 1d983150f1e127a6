/*
 * Serializable product or activity record parsed from snake_case JSON through @SerializedName. It
 * doubles as a row in a multi-type list by implementing MultiItemEntity. itemType chooses the row
 * kind, while isShow and isInList are client-side flags with no JSON key. getActivityId falls back
 * to the plain id when activity_id is empty. Nested classes describe attached articles, share
 * data, a mark label and the nested "_id" object.
 */
package com.welnelin.mishifeng.product.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable, MultiItemEntity {

    /**
     * Values for itemType, which the adapter reads through getItemType. A Product whose type is
     * never set reports NORMAL, because the int defaults to 0.
     */
    public static final int NORMAL = 0;
    public static final int EXPRICE = 1;
    public static final int TITLE = 2;
    private int itemType; // NORMAL, EXPRICE or TITLE
    /**
     * Display flag with no JSON key; it starts false and changes only through setShow unless a
     * payload happens to carry "isShow".
     */
    private boolean isShow;
    @SerializedName("activity_id")
    private String activityId;
    @SerializedName("article_list")
    private List<Article> articles;
    @SerializedName("bargain_count")
    private String bargainCount;
    @SerializedName("bargain_range")
    private String bargainRange;
    @SerializedName("branch_id")
    private String branchId;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("current_price")
    private int currentPrice;
    @SerializedName("distance")
    private int distance;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("floor_price")
    private int floorPrice;
    @SerializedName("id")
    private String id;
    @SerializedName("item_pic")
    private String image;
    private boolean isInList = false;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("left_stock")
    private int leftStock;
    @SerializedName("market_price")
    private int marketPrice;
    @SerializedName("item_name")
    private String name;
    /**
     * The "_id" key holds an object, so it maps to NewId rather than to a String.
     */
    @SerializedName("_id")
    private NewId newId;
    @SerializedName("labels")
    private List<String> productTips;
    /**
     * Without annotations, reduce and result match the JSON keys "reduce" and "result" by field
     * name.
     */
    private String reduce;
    private String result;
    @SerializedName("share")
    private DetailShare shareInfo;
    @SerializedName("is_sold")
    private boolean sold;
    @SerializedName("start_price")
    private int startPrice;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("is_bargained")
    private boolean bargained;
    @SerializedName("source_type")
    private int sourceType;
    @SerializedName("is_new")
    private boolean newProduct;
    @SerializedName("mark_type_info")
    private MarkTypeInfo markTypeInfo;
    @SerializedName("reduce_toast")
    private String reduceToast;

    /**
     * Returns activityId unless it is null or empty, then falls back to id. For example,
     * activityId "B2" and id "A1" give "B2", while an activityId of null or "" gives "A1". If both
     * are empty, the result is id as is, possibly null. Calling setActivityId("") therefore brings
     * the fallback into play.
     */
    public String getActivityId() {
        return !TextUtils.isEmpty(activityId) ? activityId : id;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public String getBargainCount() {
        return bargainCount;
    }

    public String getBargainRange() {
        return bargainRange;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getLeftStock() {
        return leftStock;
    }

    public MarkTypeInfo getMarkTypeInfo() {
        return markTypeInfo;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public String getName() {
        return name;
    }

    public NewId getNewId() {
        return newId;
    }

    public List<String> getProductTips() {
        return productTips;
    }

    public String getReduce() {
        return reduce;
    }

    public String getReduceToast() {
        return reduceToast;
    }

    public String getResult() {
        return result;
    }

    public DetailShare getShareInfo() {
        return shareInfo;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStartPrice() {
        return startPrice;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Backed by the "is_bargained" key; false when the key is absent.
     */
    public boolean isBargained() {
        return bargained;
    }

    public boolean isInList() {
        return isInList;
    }

    /**
     * Backed by the "is_new" key, and isSold below by "is_sold".
     */
    public boolean isNewProduct() {
        return newProduct;
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isSold() {
        return sold;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void setBargainCount(String bargainCount) {
        this.bargainCount = bargainCount;
    }

    public void setBargainRange(String bargainRange) {
        this.bargainRange = bargainRange;
    }

    public void setBargained(boolean bargained) {
        this.bargained = bargained;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFloorPrice(int floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInList(boolean inList) {
        isInList = inList;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLeftStock(int leftStock) {
        this.leftStock = leftStock;
    }

    public void setMarkTypeInfo(MarkTypeInfo markTypeInfo) {
        this.markTypeInfo = markTypeInfo;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewId(NewId newId) {
        this.newId = newId;
    }

    public void setNewProduct(boolean newProduct) {
        this.newProduct = newProduct;
    }

    public void setProductTips(List<String> productTips) {
        this.productTips = productTips;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public void setReduceToast(String reduceToast) {
        this.reduceToast = reduceToast;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setShareInfo(DetailShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * An article attached to a product: title, author id, name and avatar, comment, favorite and
     * like counts, level, media type and a quality-user value. The article and user ids are longs,
     * while the counts are ints. Each field maps from its snake_case key or, for avatar and title,
     * by name.
     */
    public static class Article implements Serializable {
        @SerializedName("article_id")
        private long articleId;
        private String avatar;
        @SerializedName("comment_num")
        private int commentNum;
        @SerializedName("favorite_num")
        private int favoriteNum;
        @SerializedName("level_id")
        private int levelId;
        @SerializedName("likes_num")
        private int likeNum;
        @SerializedName("media_type")
        private int mediaType;
        @SerializedName("quality_user")
        private int qualityUser;
        private String title;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("username")
        private String userName;

        public long getArticleId() {
            return articleId;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public int getFavoriteNum() {
            return favoriteNum;
        }

        public int getLevelId() {
            return levelId;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public int getMediaType() {
            return mediaType;
        }

        public int getQualityUser() {
            return qualityUser;
        }

        public String getTitle() {
            return title;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setArticleId(long articleId) {
            this.articleId = articleId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public void setFavoriteNum(int favoriteNum) {
            this.favoriteNum = favoriteNum;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        public void setQualityUser(int qualityUser) {
            this.qualityUser = qualityUser;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Share payload with public fields and no accessors, so callers read and write them directly.
     * Favoritebranch uses this same type for its share data.
     */
    public static class DetailShare implements Serializable {
        @SerializedName("desc")
        public String desc;
        @SerializedName("is_mini")
        public boolean isMini;
        public String link;
        @SerializedName("page_path")
        public String pagePath;
        public String pic;
        @SerializedName("pop_desc")
        public String popDesc;
        public String title;
        @SerializedName("user_name")
        public String userName;
    }

    /**
     * Label shown on a product: its text plus background and text colors. The colors stay as
     * strings here; this class does not parse them.
     */
    public static class MarkTypeInfo implements Serializable {
        @SerializedName("bg_color")
        public String bgColor;
        @SerializedName("text")
        public String text;
        @SerializedName("text_color")
        public String textColor;
    }

    /**
     * Wraps the single "collapse_ia" string that the "_id" object carries.
     */
    public static class NewId implements Serializable {
        @SerializedName("collapse_ia")
        private String collapseIa;

        public String getCollapseIa() {
            return collapseIa;
        }

        public void setCollapseIa(String collapseIa) {
            this.collapseIa = collapseIa;
        }
    }
}
