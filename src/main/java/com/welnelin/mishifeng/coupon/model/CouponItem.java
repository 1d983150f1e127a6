/*
 * A Gson-mapped coupon record that is Serializable and holds its type, value, status and validity
 * fields as the server sends them. startTime and endTime are epoch seconds; getSimpleStartTime and
 * getSimpleEndTime turn them into dotted date strings through one shared formatter.
 */
package com.welnelin.mishifeng.coupon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItem implements Serializable {

    /**
     * Fields without SerializedName (id, title, tip) are matched by Gson to JSON keys of the same
     * name.
     */
    private int id;
    //券标题
    private String title;

    @SerializedName("coupon_type")
    private int couponType;

    @SerializedName("row_status")
    private int rowStatus;

    @SerializedName("at_least")
    private int atLeast;

    @SerializedName("is_at_least")
    private int isAtLeast;

    @SerializedName("remark")
    private String remark;

    @SerializedName("link")
    private String link;

    // start_time 有效期开始时间
    @SerializedName("start_time")
    private long startTime;

    // end_time 有效期结束时间
    @SerializedName("end_time")
    private long endTime;

    @SerializedName("period_type")
    private int periodType;

    @SerializedName("coupon_value")
    private int couponValue;

    @SerializedName("valid_period")
    private int validPeriod;

    @SerializedName("use_time_limit")
    private String useTimeLimit;

    @SerializedName("limit")
    private String limit;

    //用户ID
    @SerializedName("user_id")
    private int userId;

    private String tip;

    @SerializedName("usage_desc")
    private String usageDesc;

    @SerializedName("icon")
    private String icon;


    public int getAtLeast() {
        return atLeast;
    }

    public int getCouponType() {
        return couponType;
    }

    public int getCouponValue() {
        return couponValue;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsAtLeast() {
        return isAtLeast;
    }

    public String getLimit() {
        return limit;
    }

    public String getLink() {
        return link;
    }

    public int getPeriodType() {
        return periodType;
    }

    public String getRemark() {
        return remark;
    }

    public int getRowStatus() {
        return rowStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getUsageDesc() {
        return usageDesc;
    }

    public String getUseTimeLimit() {
        return useTimeLimit;
    }

    public int getUserId() {
        return userId;
    }

    public int getValidPeriod() {
        return validPeriod;
    }

    public void setAtLeast(int atLeast) {
        this.atLeast = atLeast;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setCouponValue(int couponValue) {
        this.couponValue = couponValue;
    }

    /**
     * Unlike setStartTime, this takes an int that is widened to the long field, so only second
     * counts within int range can be set through it.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAtLeast(int isAtLeast) {
        this.isAtLeast = isAtLeast;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRowStatus(int rowStatus) {
        this.rowStatus = rowStatus;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsageDesc(String usageDesc) {
        this.usageDesc = usageDesc;
    }

    public void setUseTimeLimit(String useTimeLimit) {
        this.useTimeLimit = useTimeLimit;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setValidPeriod(int validPeriod) {
        this.validPeriod = validPeriod;
    }

    /**
     * Shared by every CouponItem and uses the default locale and time zone. Three y letters still
     * print the whole year: SimpleDateFormat truncates the year only when exactly two letters are
     * given, otherwise it prints the number padded to at least three digits.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyy.MM.dd", Locale.getDefault());

    public String getSimpleStartTime() {
        // Seconds are scaled to the milliseconds Date expects, so a startTime of 90 becomes 90000
        // ms. The multiplication is done in long, which avoids int overflow.
        return format.format(new Date(startTime * 1000));
    }

    public String getSimpleEndTime() {
        // Same seconds-to-milliseconds conversion as getSimpleStartTime, applied to endTime.
        return format.format(new Date(endTime * 1000));
    }
}
