/*
 * Serializable holder for up to four pieces of content: a product list, an article, a banner group
 * and a branch. Each field has a plain getter and setter with no checks. The fields are
 * package-private, so other classes in this package can also set them directly.
 */
package com.welnelin.mishifeng.product.model;

import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.product.detail.model.Branch;

import java.io.Serializable;
import java.util.List;

public class ArticleProductItem implements Serializable {
    List<Product> activity;
    Article article;
    ProductBannerWarp bannerWarp;
    Branch branch;

    public List<Product> getActivity() {
        return activity;
    }

    public Article getArticle() {
        return article;
    }

    public ProductBannerWarp getBannerWarp() {
        return bannerWarp;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setActivity(List<Product> activity) {
        this.activity = activity;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setBannerWarp(ProductBannerWarp bannerWarp) {
        this.bannerWarp = bannerWarp;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
}
