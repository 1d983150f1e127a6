/*
 * Serializable holder grouping an article draft, a branch location, an order and an ArticleLimit,
 * each read and replaced through plain getters and setters. Being Serializable lets it travel in a
 * Bundle, which needs every non-null field's type to be serializable as well.
 */
package com.welnelin.mishifeng.publish.model;

import com.welnelin.mishifeng.common.model.BranchLocation;

import java.io.Serializable;

public class ArticleConfig implements Serializable {
    /**
     * The fully qualified types come from the common model package; the order field below is that
     * package's Order, not the Order class in this package.
     */
    private com.welnelin.mishifeng.common.model.ArticleLocal article;
    private BranchLocation branch;
    /** 订单 */
    private com.welnelin.mishifeng.common.model.Order order;
    /**
     * Length and honey limits for the article; ArticleLimit.initArticleImit gives a built-in
     * default when none is set.
     */
    private ArticleLimit words;

    public com.welnelin.mishifeng.common.model.ArticleLocal getArticle() {
        return article;
    }

    public BranchLocation getBranch() {
        return branch;
    }

    public com.welnelin.mishifeng.common.model.Order getOrder() {
        return order;
    }

    public ArticleLimit getWords() {
        return words;
    }

    public void setArticle(com.welnelin.mishifeng.common.model.ArticleLocal article) {
        this.article = article;
    }

    public void setBranch(BranchLocation branch) {
        this.branch = branch;
    }

    public void setOrder(com.welnelin.mishifeng.common.model.Order order) {
        this.order = order;
    }

    public void setWords(ArticleLimit words) {
        this.words = words;
    }
}
