/*
 * Holds one favorite record decoded from JSON by Gson. Gson fills each field from the key in its
 * @SerializedName annotation, so renaming a Java field is harmless but changing an annotation
 * string breaks the mapping. The accessors only copy values and check nothing.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Favorite implements Serializable {
    /**
     * The record id is a long, while userId and articleId are int.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("status")
    private int status;
    @SerializedName("favorite_num")
    private int favoriteNum;
    /**
     * Timestamps are int, so a JSON number outside the int range makes Gson fail to parse the
     * whole object.
     */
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

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public int getUserId() {
        return userId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
