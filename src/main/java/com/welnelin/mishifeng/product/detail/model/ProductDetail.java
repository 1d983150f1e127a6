/*
 * Holds one product detail response as a plain data object that Gson fills from JSON, matching
 * each field to the key in its @SerializedName annotation or, where there is none, to the field's
 * own name. The nested types hold sub-objects of the same response: DeductionBean carries price
 * deduction and pop-up tips, TipItem is one linked tip in that list, and CouponInfo with its
 * HoneyDesc carries coupon and honey discount data. No method holds logic; every member is a plain
 * getter or setter, so there is no call order to keep and no state shared beyond the fields
 * themselves. All types implement Serializable so an instance can be written out whole with Java
 * serialization.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.welnelin.mishifeng.common.model.Countdown;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.product.model.Product;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson builds this through its implicit no-argument constructor, so any key absent from the JSON
 * leaves the field at its Java default: 0 for numbers, false for booleans and null for strings,
 * arrays and lists. Callers reading a list field should expect null rather than an empty list.
 */
public class ProductDetail implements Serializable {
    /**
     * 商品id
     */
    @SerializedName("id")
    private long id;
    /**
     * 商品名称
     */
    @SerializedName("item_name")
    private String name;
    /**
     * 我们的价格
     */
    @SerializedName("current_price")
    private int currentPrice;
    /**
     * 原价
     */
    @SerializedName("market_price")
    private int marketPrice;
    /**
     * 活动库存
     */
    @SerializedName("stock")
    private int stock;
    /**
     * 结束时间
     */
    @SerializedName("end_time")
    private long endTime;
    /**
     * Read from start_time as a long, like end_time and expire_time; its setter below takes an int
     * instead.
     */
    @SerializedName("start_time")
    private long startTime;
    /**
     * 过期时间
     */
    @SerializedName("expire_time")
    private long expireTime;
    /**
     * 活动id
     */
    @SerializedName("activity_id")
    private String activityId;
    /**
     * 活动状态
     */
    @SerializedName("activity_sale_status")
    private String saleStatus;
    /**
     * 拼团已售
     */
    @SerializedName("group_sales_volume")
    private String saleVolume;
    /**
     * 参与的人数
     */
    @SerializedName("user_num")
    private int userNum;
    /**
     * 商户id
     */
    @SerializedName("merchant_id")
    private long merchantId;
    /**
     * 门店名称
     */
    @SerializedName("branch_name")
    private String branchName;
    /**
     * 价格提示
     */
    @SerializedName("price_tips")
    private String priceTips;
    /**
     * 标签
     */
    @SerializedName("labels")
    private List<String> productTips;
    /**
     * 倒计时状态
     */
    @SerializedName("countdown_status")
    private int countdownStatus;
    @SerializedName("af_id")
    private long afId;
    /**
     * 商品图片
     */
    @SerializedName("item_pic")
    private String itemPic;
    /**
     * Filled from item_id, a different JSON key than the id field above, so the two can hold
     * different values.
     */
    @SerializedName("item_id")
    private long itemId;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("article_status")
    private int articleStatus;
    /**
     * Typed as the DetailShare nested in Product, so this class depends on that type staying
     * Serializable for Java serialization of a whole detail to succeed.
     */
    @SerializedName("share")
    private Product.DetailShare shareInfo;
    // 最大折扣
    @SerializedName("largest_discount")
    private int largestDiscount;
    @SerializedName("is_free")
    private boolean isFree;
    @SerializedName("level_id")
    private int levelId;
    /**
     * 参与活动蜜丰值
     */
    @SerializedName("entry_honey")
    private int entryHoney;
    private String description;
    /**
     * Also matched by field name, to a key spelled countdown.
     */
    private Countdown countdown;
    /**
     * Single tip text matched by the key tips, separate from tipsArray, which reads tips_array.
     */
    private String tips;
    @SerializedName("is_entered")
    private boolean isEntered;

    // 预计拼团价
    @SerializedName("expected_price")
    private int expectedPrice;
    @SerializedName("merchant_branch_num")
    private int merchantBranchNum;

    // 更多商品列表
    @SerializedName("activity_list")
    private ArrayList<Product> moreProducts;
    // 拼团活动底价
    @SerializedName("floor_price")
    private int floorPrice;

    // 弹窗底部 小贴士
    @SerializedName("tips_array")
    private String[] tipsArray;

    /**
     * 订单数据
     */
    @SerializedName("order_id")
    private int orderId;        //@description: 订单id
    @SerializedName("source_type")
    private int sourceType;        //@description: 商品类型
    @SerializedName("redeem_time")
    private long redeemTime;   //@description:兑换时间
    @SerializedName("order_status")
    private int orderStatus; //@description: 订单状态

    @SerializedName("publicity_status")
    private int publicityStatus;//@description: 活动发布状态
    @SerializedName("publicity_time")
    private long publicityTime; //@description:活动发布时间
    @SerializedName("bargain_count")
    private int bargainCount;       //@description: 砍价人数
    /**
     * The JSON key is is_bargained but the field is bargained; the getter isBargained and setter
     * setBargained follow the field name.
     */
    @SerializedName("is_bargained")
    private boolean bargained;      //@description: 是否已经砍过
    @SerializedName("start_price")
    private int startPrice;
    @SerializedName("pic_list")
    private ArrayList<String> picList;    //@description: 图片列表

    /**
     * 优惠券
     */
    @SerializedName("coupon_info")
    private CouponInfo couponInfo;
    @SerializedName("deduction")
    private DeductionBean deduction;
    /**
     * Although the field is named labels, it reads special_tips; the JSON key labels is read into
     * productTips instead.
     */
    @SerializedName("special_tips")
    private ArrayList<Label> labels;
    @SerializedName("menus")
    private ArrayList<DetailMenu> menus;
    @SerializedName("branch_num")
    private int branchNum;// 门店数
    @SerializedName("distance")
    private int distance;// 距离
    /**
     * Boxed Boolean rather than boolean, so a missing key stays null and can be told apart from
     * false.
     */
    @SerializedName("branch_favorite_status")
    private Boolean branchFavoriteStatus;// 门店是否已收藏
    @SerializedName("branch")
    private Branch branch;
    @SerializedName("left_stock")
    private int leftStock;// 剩余库存数量
    @SerializedName("is_sold")
    private boolean isSold;// 活动是否被抢完
    @SerializedName("media_type")
    private int mediaType;// 媒体类型
    /**
     * Matched by the key pics and kept apart from picList, which reads pic_list; the two lists are
     * filled independently.
     */
    private List<String> pics;
    //活动状态
    @SerializedName("online_status")
    private int onlineStatus;
    /**
     * Matched by the JSON key type; compare with the TALENT_ACTIVITY constant below when reading
     * it.
     */
    private int type;

    public String getActivityId() {
        return activityId;
    }

    public long getAfId() {
        return afId;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getArticleStatus() {
        return articleStatus;
    }

    public int getBargainCount() {
        return bargainCount;
    }

    public Branch getBranch() {
        return branch;
    }

    /**
     * Returns the boxed value; assigning it straight to a boolean unboxes it and throws a
     * NullPointerException when the response had no branch_favorite_status.
     */
    public Boolean getBranchFavoriteStatus() {
        return branchFavoriteStatus;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getBranchNum() {
        return branchNum;
    }

    public Countdown getCountdown() {
        return countdown;
    }

    public int getCountdownStatus() {
        return countdownStatus;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public DeductionBean getDeduction() {
        return deduction;
    }

    public String getDescription() {
        return description;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEntryHoney() {
        return entryHoney;
    }

    public int getExpectedPrice() {
        return expectedPrice;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemPic() {
        return itemPic;
    }

    /**
     * Returns the list built from special_tips, not the JSON labels key; see getProductTips for
     * that one.
     */
    public ArrayList<Label> getLabels() {
        return labels;
    }

    public int getLargestDiscount() {
        return largestDiscount;
    }

    public int getLeftStock() {
        return leftStock;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public int getMediaType() {
        return mediaType;
    }

    public ArrayList<DetailMenu> getMenus() {
        return menus;
    }

    public int getMerchantBranchNum() {
        return merchantBranchNum;
    }

    public long getMerchantId() {
        return merchantId;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this detail's data
     * as well.
     */
    public ArrayList<Product> getMoreProducts() {
        return moreProducts;
    }

    public String getName() {
        return name;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    /**
     * May return null when the response has no pics key, independently of getPicList.
     */
    public List<String> getPics() {
        return pics;
    }

    public String getPriceTips() {
        return priceTips;
    }

    /**
     * Holds the strings read from the JSON key labels.
     */
    public List<String> getProductTips() {
        return productTips;
    }

    public int getPublicityStatus() {
        return publicityStatus;
    }

    public long getPublicityTime() {
        return publicityTime;
    }

    public long getRedeemTime() {
        return redeemTime;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public String getSaleVolume() {
        return saleVolume;
    }

    public Product.DetailShare getShareInfo() {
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

    public int getStock() {
        return stock;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Returns the array itself, so writes into its elements show up in this object.
     */
    public String[] getTipsArray() {
        return tipsArray;
    }

    public int getType() {
        return type;
    }

    public int getUserNum() {
        return userNum;
    }

    /**
     * Reads the bargained field, which Gson fills from is_bargained.
     */
    public boolean isBargained() {
        return bargained;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAfId(long afId) {
        this.afId = afId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setArticleStatus(int articleStatus) {
        this.articleStatus = articleStatus;
    }

    public void setBargainCount(int bargainCount) {
        this.bargainCount = bargainCount;
    }

    public void setBargained(boolean bargained) {
        this.bargained = bargained;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setBranchFavoriteStatus(Boolean branchFavoriteStatus) {
        this.branchFavoriteStatus = branchFavoriteStatus;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchNum(int branchNum) {
        this.branchNum = branchNum;
    }

    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public void setCountdownStatus(int countdownStatus) {
        this.countdownStatus = countdownStatus;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setDeduction(DeductionBean deduction) {
        this.deduction = deduction;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The parameter name differs from the field isEntered, so the bare assignment below still
     * targets the field.
     */
    public void setEntered(boolean entered) {
        isEntered = entered;
    }

    public void setEntryHoney(int entryHoney) {
        this.entryHoney = entryHoney;
    }

    public void setExpectedPrice(int expectedPrice) {
        this.expectedPrice = expectedPrice;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFloorPrice(int floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public void setLargestDiscount(int largestDiscount) {
        this.largestDiscount = largestDiscount;
    }

    public void setLeftStock(int leftStock) {
        this.leftStock = leftStock;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMenus(ArrayList<DetailMenu> menus) {
        this.menus = menus;
    }

    public void setMerchantBranchNum(int merchantBranchNum) {
        this.merchantBranchNum = merchantBranchNum;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public void setMoreProducts(ArrayList<Product> moreProducts) {
        this.moreProducts = moreProducts;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPicList(ArrayList<String> picList) {
        this.picList = picList;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setPriceTips(String priceTips) {
        this.priceTips = priceTips;
    }

    public void setProductTips(List<String> productTips) {
        this.productTips = productTips;
    }

    public void setPublicityStatus(int publicityStatus) {
        this.publicityStatus = publicityStatus;
    }

    public void setPublicityTime(long publicityTime) {
        this.publicityTime = publicityTime;
    }

    public void setRedeemTime(long redeemTime) {
        this.redeemTime = redeemTime;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public void setSaleVolume(String saleVolume) {
        this.saleVolume = saleVolume;
    }

    public void setShareInfo(Product.DetailShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setSold(boolean sold) {
        isSold = sold;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    /**
     * Takes an int although startTime is a long; Java widens the argument on assignment, so
     * through this setter only values within the int range can be stored.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTipsArray(String[] tipsArray) {
        this.tipsArray = tipsArray;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    /**
     * A public static final int is a compile-time constant, so code in other classes that uses it
     * gets the value copied in at compile time and must be recompiled if it changes.
     */
    public static final int TALENT_ACTIVITY = 4;

    /**
     * Static nested type, so Gson and other code can create it without any ProductDetail instance;
     * it is reached through the deduction field.
     */
    public static class DeductionBean implements Serializable {
        /**
         * Kept as an int, while maxDeduct next to it arrives as a string.
         */
        @SerializedName("user_price")
        private int userPrice;
        @SerializedName("max_deduct")
        private String maxDeduct;
        @SerializedName("pop_tips")
        private String popTips;
        /**
         * List of linked tips; each entry's text, link and link name are read into a TipItem.
         */
        @SerializedName("pop_tips_list")
        private ArrayList<TipItem> popTipsList;
        /**
         * The JSON key price_sub_tag maps to priceSubTag; the trailing comment labels it as the
         * status tag shown before the current price.
         */
        @SerializedName("price_sub_tag")        //@description: 现价前状态标签
        private String priceSubTag;

        public String getMaxDeduct() {
            return maxDeduct;
        }

        public String getPopTips() {
            return popTips;
        }

        public ArrayList<TipItem> getPopTipsList() {
            return popTipsList;
        }

        public String getPriceSubTag() {
            return priceSubTag;
        }

        public int getUserPrice() {
            return userPrice;
        }

        public void setMaxDeduct(String maxDeduct) {
            this.maxDeduct = maxDeduct;
        }

        public void setPopTips(String popTips) {
            this.popTips = popTips;
        }

        public void setPopTipsList(ArrayList<TipItem> popTipsList) {
            this.popTipsList = popTipsList;
        }

        public void setPriceSubTag(String priceSubTag) {
            this.priceSubTag = priceSubTag;
        }

        public void setUserPrice(int userPrice) {
            this.userPrice = userPrice;
        }
    }

    /**
     * Static nested holder for one pop-up tip; link reads link and name reads link_name, while
     * content has no annotation and reads the key content.
     */
    public static class TipItem implements Serializable {
        @SerializedName("link")
        private String link;
        @SerializedName("link_name")
        private String name;
        private String content;

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Declared as a non-static inner class, so every CouponInfo holds a hidden reference to its
     * enclosing ProductDetail; creating one in code needs an existing detail, as in detail.new
     * CouponInfo(), and Java serialization of a CouponInfo also writes out the enclosing
     * ProductDetail.
     */
    public class CouponInfo implements Serializable {
        // 优惠券抵扣金额
        @SerializedName("discount_coupon_price")
        private int discountCouponPrice;
        // 蜜丰可优惠金额
        @SerializedName("discount_honey")
        private int discountHoney;
        /**
         * Nested object describing the honey discount, with a title and an array of usage lines.
         */
        @SerializedName("discount_honey_desc")
        private HoneyDesc discountHoneyDesc;
        /**
         * Primitive boolean, so a response without is_honey_show reads as false.
         */
        @SerializedName("is_honey_show")
        private boolean isHoneyShow;

        /**
         * Coupons offered for this product, held as CouponItem objects from the coupon model
         * package.
         */
        @SerializedName("coupon_list")
        private ArrayList<CouponItem> couponList;

        public ArrayList<CouponItem> getCouponList() {
            return couponList;
        }

        public int getDiscountCouponPrice() {
            return discountCouponPrice;
        }

        public int getDiscountHoney() {
            return discountHoney;
        }

        public HoneyDesc getDiscountHoneyDesc() {
            return discountHoneyDesc;
        }

        /**
         * Reads the isHoneyShow field, which Gson fills from is_honey_show.
         */
        public boolean isHoneyShow() {
            return isHoneyShow;
        }

        public void setCouponList(ArrayList<CouponItem> couponList) {
            this.couponList = couponList;
        }

        public void setDiscountCouponPrice(int discountCouponPrice) {
            this.discountCouponPrice = discountCouponPrice;
        }

        public void setDiscountHoney(int discountHoney) {
            this.discountHoney = discountHoney;
        }

        public void setDiscountHoneyDesc(HoneyDesc discountHoneyDesc) {
            this.discountHoneyDesc = discountHoneyDesc;
        }

        /**
         * The parameter is named honeyShow, so it does not shadow the field and the assignment
         * needs no this prefix.
         */
        public void setHoneyShow(boolean honeyShow) {
            isHoneyShow = honeyShow;
        }

        /**
         * Inner class of the inner CouponInfo, so each HoneyDesc keeps a hidden reference to a
         * CouponInfo, which in turn keeps one to a ProductDetail.
         */
        public class HoneyDesc implements Serializable {
            /**
             * Neither field here has an annotation; Gson matches the keys title and use by field
             * name.
             */
            private String title;
            private String[] use;

            public String getTitle() {
                return title;
            }

            /**
             * Returns the stored array itself, so writing into it changes this HoneyDesc.
             */
            public String[] getUse() {
                return use;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUse(String[] use) {
                this.use = use;
            }
        }
    }
}
