/*
 * Holds one row of the user's order list: a smaller set of the detail fields, plus video_id, bound
 * to JSON keys through Gson's @SerializedName. Accessors only get and set single fields, and
 * Serializable allows the row to go through Java serialization.
 */
package com.welnelin.mishifeng.product.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的订单
 */
public class OrderListEntity implements Serializable {
    /**
     * status and id have no annotation, so their keys are "status" and "id"; a missing key leaves
     * 0.
     */
    private int status;
    private long id;
    @SerializedName("item_id")
    private long itemId;
    @SerializedName("activity_id")
    private long activityId;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("item_pic")
    private String itemPic;
    /**
     * Keyed "amount"; 0 when absent.
     */
    private int amount;
    @SerializedName("source_type")
    private int sourceType;

    @SerializedName("item_snapshot_id")
    private long itemSnapshotId;
    @SerializedName("activity_snapshot_id")
    private long activitySnapshotId;
    @SerializedName("branch_name")
    private String branchName;
    /**
     * expire_time and redeem_time are long here, as in the detail entity.
     */
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("redeem_time")
    private long redeemTime;
    /**
     * Held as a string, while article_id is a long; stays null when the key is missing.
     */
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("article_id")
    private long articleId;
    /**
     * Int code read from "article_status"; 0 when absent.
     */
    @SerializedName("article_status")
    private int articleStatus;

    public long getActivityId() {
        return activityId;
    }

    public long getActivitySnapshotId() {
        return activitySnapshotId;
    }

    public int getAmount() {
        return amount;
    }

    public long getArticleId() {
        return articleId;
    }

    public int getArticleStatus() {
        return articleStatus;
    }

    public String getBranchName() {
        return branchName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPic() {
        return itemPic;
    }

    public long getItemSnapshotId() {
        return itemSnapshotId;
    }

    public long getRedeemTime() {
        return redeemTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the raw video_id string with no parsing.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setActivitySnapshotId(long activitySnapshotId) {
        this.activitySnapshotId = activitySnapshotId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setArticleStatus(int articleStatus) {
        this.articleStatus = articleStatus;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public void setItemSnapshotId(long itemSnapshotId) {
        this.itemSnapshotId = itemSnapshotId;
    }

    public void setRedeemTime(long redeemTime) {
        this.redeemTime = redeemTime;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
