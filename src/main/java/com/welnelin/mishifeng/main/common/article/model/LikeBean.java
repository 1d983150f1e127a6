/*
 * Holds one like record decoded from JSON by Gson, with each field filled from the key in its
 * @SerializedName annotation. The getters and setters only copy values, and isFavor is the one
 * derived result.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikeBean implements Serializable {
    @SerializedName("id")
    private int id;
    /**
     * userId is a long here, unlike the int id and articleId.
     */
    @SerializedName("user_id")
    private long userId;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("status")
    private int status;
    /**
     * Despite its name, favor holds the like count from likes_num, while whether the record counts
     * as liked comes from status.
     */
    @SerializedName("likes_num")
    private int favor;
    @SerializedName("created_at")
    private int createdAt;
    @SerializedName("updated_at")
    private int updatedAt;


    public int getArticleId() {
        return articleId;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getFavor() {
        return favor;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    /**
     * True only when status is exactly 1, so 0, -1 or any other value gives false.
     */
    public boolean isFavor() {
        return status == 1;
    }

    public long getUserId() {
        return userId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
