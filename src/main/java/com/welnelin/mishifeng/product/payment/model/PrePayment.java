/*
 * A Gson-mapped pre-payment summary. It holds amounts, coupon and honey-deduction details, payment
 * channels, branch and item data, and several tip texts. Fields are bound to JSON keys by
 * @SerializedName and exposed through plain getters and setters. The one exception is
 * isSwitchDeduction, which has no annotation. The nested CouponDiscount maps the coupon block and
 * turns its numeric type into a display label. Java serialization of an instance succeeds only if
 * every non-null object it references is also serializable. That includes the PaymentChannel and
 * Label list elements and the nested PaymentHoneyDeduction and CouponDiscount.
 */
package com.welnelin.mishifeng.product.payment.model;

import com.welnelin.mishifeng.product.detail.model.Label;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrePayment implements Serializable {

    @SerializedName("activity_source_type")
    private int activitySourceType;

    @SerializedName("activity_id")
    private String activityId;

    /**
     * totalAmount, finalAmount and amount come from three separate JSON keys, and nothing in this
     * class computes one from the others.
     */
    @SerializedName("total_amount")
    private int totalAmount;

    private boolean isSwitchDeduction;

    @SerializedName("coupon_discount")
    private CouponDiscount couponDiscount;

    /**
     * The Java name differs from the JSON key warning_text, so renaming the field is safe but
     * changing the annotation is not.
     */
    @SerializedName("warning_text")
    private String warnText;

    @SerializedName("final_amount")
    private int finalAmount;

    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("order_left_time")
    private int orderLeftTime;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("order_tips")
    private String orderTips;

    /**
     * Remains null rather than empty when the JSON has no pay_channels key, so callers must check
     * for null before iterating.
     */
    @SerializedName("pay_channels")
    private ArrayList<PaymentChannel> payChannels;

    @SerializedName("branch_id")
    private String branchId;

    @SerializedName("branch_name")
    private String branchName;

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("item_name")
    private String itemName;

    @SerializedName("cat_names")
    private List<String> catNames;

    /**
     * Bound to the JSON key special_tips even though the field and its accessors are named labels.
     */
    @SerializedName("special_tips")
    private ArrayList<Label> labels;

    @SerializedName("amount")
    private int amount;

    @SerializedName("tips")
    private String tips;

    /**
     * A separate key from tips; the two are filled independently and either may be null.
     */
    @SerializedName("tips_array")
    private String[] tipsArray;

    public int getActivitySourceType() {
        return activitySourceType;
    }

    public void setActivitySourceType(int activitySourceType) {
        this.activitySourceType = activitySourceType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * The declaration order of fields does not affect Gson, so this field being placed among the
     * methods changes nothing.
     */
    @SerializedName("honey_deduction")
    private PaymentHoneyDeduction honeyDeduction;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public CouponDiscount getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(CouponDiscount couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public int getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(int finalAmount) {
        this.finalAmount = finalAmount;
    }

    public PaymentHoneyDeduction getHoneyDeduction() {
        return honeyDeduction;
    }

    public void setHoneyDeduction(PaymentHoneyDeduction honeyDeduction) {
        this.honeyDeduction = honeyDeduction;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderLeftTime() {
        return orderLeftTime;
    }

    public void setOrderLeftTime(int orderLeftTime) {
        this.orderLeftTime = orderLeftTime;
    }

    public String getOrderTips() {
        return orderTips;
    }

    public void setOrderTips(String orderTips) {
        this.orderTips = orderTips;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public ArrayList<PaymentChannel> getPayChannels() {
        return payChannels;
    }

    public void setPayChannels(ArrayList<PaymentChannel> payChannels) {
        this.payChannels = payChannels;
    }

    /**
     * The accessors drop the "is" prefix of the field name, and the setter assigns the field
     * directly because its parameter name differs.
     */
    public boolean isSwitchDeduction() {
        return isSwitchDeduction;
    }

    public void setSwitchDeduction(boolean switchDeduction) {
        isSwitchDeduction = switchDeduction;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getWarnText() {
        return warnText;
    }

    public void setWarnText(String warnText) {
        this.warnText = warnText;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<String> getCatNames() {
        return catNames;
    }

    public void setCatNames(List<String> catNames) {
        this.catNames = catNames;
    }

    /**
     * Gives the objects read from special_tips.
     */
    public ArrayList<Label> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getTipsArray() {
        return tipsArray;
    }

    public void setTipsArray(String[] tipsArray) {
        this.tipsArray = tipsArray;
    }

    /**
     * Declared static, so Gson can create it without an enclosing PrePayment instance, which it
     * cannot do for a non-static inner class.
     */
    public static class CouponDiscount implements Serializable {

        @SerializedName("coupon_limit")
        private boolean couponLimit;

        /**
         * Defaults to 0 when the key is absent.
         */
        @SerializedName("user_coupon_id")
        private int userCouponId;

        @SerializedName("discount_price")
        private int discountPrice;

        @SerializedName("coupon_count")
        private int couponCount;

        @SerializedName("coupon_type")
        private int couponType;

        @SerializedName("coupon_title")
        private String couponTitle;

        public int getCouponCount() {
            return couponCount;
        }

        public String getCouponTitle() {
            return couponTitle;
        }

        public int getCouponType() {
            return couponType;
        }

        /**
         * Maps the coupon type code to a display label: 1 gives the platform-coupon text, 2 the
         * store-coupon text and 3 the product-coupon text. For example, couponType 2 returns
         * "店铺券".
         */
        public String getCouponTypes() {

            if(couponType == 1) {
                return "平台券";
            } else if(couponType == 2) {
                return "店铺券";
            } else if(couponType == 3) {
                return "商品券";
            } else {
                // Any other code, including the default 0 when coupon_type is missing, yields the
                // string "0" rather than null, so callers test for that string to detect an
                // unknown type.
                return "0";
            }
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public int getUserCouponId() {
            return userCouponId;
        }

        /**
         * Defaults to false when coupon_limit is missing from the JSON.
         */
        public boolean isCouponLimit() {
            return couponLimit;
        }

        public void setCouponCount(int couponCount) {
            this.couponCount = couponCount;
        }

        public void setCouponLimit(boolean couponLimit) {
            this.couponLimit = couponLimit;
        }

        public void setCouponTitle(String couponTitle) {
            this.couponTitle = couponTitle;
        }

        public void setCouponType(int couponType) {
            this.couponType = couponType;
        }

        public void setDiscountPrice(int discountPrice) {
            this.discountPrice = discountPrice;
        }

        public void setUserCouponId(int userCouponId) {
            this.userCouponId = userCouponId;
        }
    }
}
