package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of deleting an article: the id of the article deleted.
 */
public class ArticleDelete implements Serializable {
    @SerializedName("article_id")
    private long articleId;

    public long getArticleId() {
        return articleId;
    }
}
