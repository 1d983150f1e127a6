/*
 * Holds one free-product order as parsed by Gson: an order ID, status codes, an article ID and
 * status, a media type and two timestamps, each read from the snake_case JSON key in its
 * SerializedName annotation and exposed through plain getters and setters. It implements
 * Serializable because ProductFreeModel, which is itself Serializable, holds one in its order
 * field.
 */
package com.welnelin.mishifeng.product.free.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FreeOrderModel implements Serializable {
    /**
     * Gson matches the key string in the annotation, not the Java field name, so a field can be
     * renamed without affecting parsing, but editing an annotation string changes which JSON key
     * is read.
     */
    @SerializedName("order_id")
    private int orderId;
    @SerializedName("order_status")
    private int orderStatus;
    @SerializedName("publicity_status")
    private int publicityStatus;
    /**
     * The two times are longs while the IDs and codes are ints; nothing here converts or compares
     * them, so callers decide their unit.
     */
    @SerializedName("redeem_time")
    private long redeemTime;
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("article_status")
    private int articleStatus;
    @SerializedName("media_type")
    private int mediaType;

    public int getArticleId() {
        return articleId;
    }

    public int getArticleStatus() {
        return articleStatus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPublicityStatus() {
        return publicityStatus;
    }

    public long getRedeemTime() {
        return redeemTime;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setArticleStatus(int articleStatus) {
        this.articleStatus = articleStatus;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPublicityStatus(int publicityStatus) {
        this.publicityStatus = publicityStatus;
    }

    public void setRedeemTime(long redeemTime) {
        this.redeemTime = redeemTime;
    }
}
