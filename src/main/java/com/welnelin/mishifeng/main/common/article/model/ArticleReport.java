package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A report filed on an article.
 */
public class ArticleReport implements Serializable {
    @SerializedName("id")
    private long id;

    public long getId() {
        return id;
    }
}
