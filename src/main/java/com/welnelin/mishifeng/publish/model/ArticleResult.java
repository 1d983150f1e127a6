/*
 * Gson fills id and publishTip, and setId lets a caller replace the id in place. A missing id
 * reads as 0, which is not above 0 and so means not saved.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to creating or updating an article: its id (above 0 when it was saved) and the tip
 * shown once it is published.
 */
public class ArticleResult implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("publish_tip")
    private String publishTip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublishTip() {
        return publishTip;
    }
}
