/*
 * Holds a set of integer reward amounts, each read from its own snake_case JSON key through Gson
 * annotations. The class declares no constructor, so every count starts at 0 and stays 0 when its
 * key is missing from the response. Getters and setters pass values through unchanged: nothing
 * limits the range or rejects negatives.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

public class Honey {
    // 发布文章(奖励密分)
    @SerializedName("article_publish")
    private  int articlePublish;
    // 互动 (评论、点赞和喜欢)
    @SerializedName("article_interactive")
    private int articleInteractive;
    // 用户首次注册送福利
    @SerializedName("article_user_first")
    private int articleUserFirst;
    // 被推荐送福利
    @SerializedName("article_recommend")
    private int articleRecommend;

    /**
     * Read from the new_user_gift key; like the other counts it defaults to 0 when absent.
     */
    @SerializedName("new_user_gift")
    private int newUserGift;
    /**
     * Read from the new_user_greeted key, stored as an int rather than a boolean.
     */
    @SerializedName("new_user_greeted")
    private int newUserGreeted;
    // 首篇点评发放红包
    @SerializedName("article_branch_first")
    private int articleBranchFirst;

    public int getArticleBranchFirst() {
        return articleBranchFirst;
    }

    public int getArticleInteractive() {
        return articleInteractive;
    }

    public int getArticlePublish() {
        return articlePublish;
    }

    public int getArticleRecommend() {
        return articleRecommend;
    }

    public int getArticleUserFirst() {
        return articleUserFirst;
    }

    public int getNewUserGift() {
        return newUserGift;
    }

    public int getNewUserGreeted() {
        return newUserGreeted;
    }

    public void setArticleBranchFirst(int articleBranchFirst) {
        this.articleBranchFirst = articleBranchFirst;
    }

    public void setArticleInteractive(int articleInteractive) {
        this.articleInteractive = articleInteractive;
    }

    public void setArticlePublish(int articlePublish) {
        this.articlePublish = articlePublish;
    }

    public void setArticleRecommend(int articleRecommend) {
        this.articleRecommend = articleRecommend;
    }

    public void setArticleUserFirst(int articleUserFirst) {
        this.articleUserFirst = articleUserFirst;
    }

    public void setNewUserGift(int newUserGift) {
        this.newUserGift = newUserGift;
    }

    public void setNewUserGreeted(int newUserGreeted) {
        this.newUserGreeted = newUserGreeted;
    }
}
