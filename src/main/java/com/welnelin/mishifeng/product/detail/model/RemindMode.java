/*
 * Holds one reminder record parsed from JSON with Gson; each field's SerializedName gives its
 * snake_case JSON key. Keys missing from the JSON leave the Java defaults, 0 for numbers and null
 * for strings. Serializable allows it to go through Java serialization, for example in an Intent
 * extra.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemindMode implements Serializable {
    @SerializedName("activity_id")
    private int activityId;
    @SerializedName("activity_status")
    private int activityStatus;
    @SerializedName("branch_id")
    private int branchId;
    @SerializedName("branch_name")
    private String branchName;
    /**
     * currentPrice, expectedPrice and marketPrice are stored as whole ints, so a JSON value with a
     * fractional part will not fit these fields.
     */
    @SerializedName("current_price")
    private int currentPrice;
    @SerializedName("expected_price")
    private int expectedPrice;
    @SerializedName("id")
    private int id;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("item_pic")
    private String itemPic;
    @SerializedName("market_price")
    private int marketPrice;
    @SerializedName("user_id")
    private int userId;

    /**
     * The int field is widened to double on return, so an id of 42 reaches callers as 42.0;
     * setActivityId still takes an int.
     */
    public double getActivityId() {
        return activityId;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public int getExpectedPrice() {
        return expectedPrice;
    }

    /**
     * Returns the int id widened to double; for example, 7 is returned as 7.0.
     */
    public double getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPic() {
        return itemPic;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    /**
     * Widened to double like getId and getActivityId, while setUserId accepts an int.
     */
    public double getUserId() {
        return userId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setExpectedPrice(int expectedPrice) {
        this.expectedPrice = expectedPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
