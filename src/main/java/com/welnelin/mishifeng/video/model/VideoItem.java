/*
 * Gson fills every field except articleDetail from the list answer. The item is Serializable, so a
 * screen can pass it on in an Intent or Bundle. articleDetail is set later, once the article has
 * been fetched. Apart from it, only height and recommend have setters to change them after
 * loading.
 */
package com.welnelin.mishifeng.video.model;

import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of the video list: the video article (its id), the VOD video it plays, its author,
 * cover and size, and the shop and product it is tied to. The article's detail is loaded apart
 * and kept here once it arrives.
 */
public class VideoItem implements Serializable {
    /**
     * The article's id. videoId below is the VOD id, under the same "video_id" key that
     * VideoPlayAuthItem carries.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("level_id")
    private int levelId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("thumbnail")
    private String thumbnail;
    /**
     * Width and height stay 0 when the answer lacks them.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("branch_id")
    private long branchId;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("activity_id")
    private long activityId;
    @SerializedName("recommend")
    private int recommend;
    /**
     * transient keeps the detail out of Java serialization and, by Gson's default rules, out of
     * JSON. An item passed through a Bundle or parsed anew therefore arrives with it null.
     */
    private transient ArticleDetail articleDetail;

    public String getId() {
        return id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public long getActivityId() {
        return activityId;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public ArticleDetail getArticleDetail() {
        return articleDetail;
    }

    public void setArticleDetail(ArticleDetail articleDetail) {
        this.articleDetail = articleDetail;
    }
}
