/*
 * Maps one card of a Gson-read list answer onto fields by their JSON keys and exposes them through
 * getters. Only width, favor, favorStatus and selected have setters, so these are the values a
 * card can change in place after it is read. The class is Serializable, so a card can be handed on
 * whole; the transient selected flag is left out of that.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One card of an article list (the waterfall): an article, or a banner ad (type 2).
 */
public class Article implements Serializable {
    @SerializedName("id")
    private int id;
    /** 2: a banner, shown as its picture only and opening its link */
    @SerializedName("type")
    private int type;
    /** Where a banner leads */
    @SerializedName("link")
    private String link;
    /** Who a banner is for; -1 when the key is absent */
    @SerializedName("ad_need_user_identify")
    private int userIdentify = -1;
    /**
     * A missing key leaves needLogin false, since boolean fields start false and Gson writes only
     * the keys present.
     */
    @SerializedName("is_need_login")
    private boolean needLogin;
    /** 1 pictures, 2 video */
    @SerializedName("media_type")
    private int mediaType;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("pic_list")
    private List<PicListBean> picList;
    @SerializedName("thumbnail")
    private String thumbnail;
    /** Animated cover of a video */
    @SerializedName("gif")
    private String gif;
    /** Size of the thumbnail */
    @SerializedName("width")
    private int width;
    /**
     * height pairs with width, so their ratio is the thumbnail's shape; for example, width 300 and
     * height 400 is three wide by four tall.
     */
    @SerializedName("height")
    private int height;
    /**
     * Absent keys leave videoId, gif and thumbnail null and videoDuration 0.
     */
    @SerializedName("video_id")
    private String videoId;
    /** Seconds */
    @SerializedName("video_duration")
    private long videoDuration;
    /**
     * userId is kept as a String here, whereas ArticleDetail reads the same key as a long.
     */
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("level_id")
    private int levelId;
    /** 0 none, 1-4 the badge of the author */
    @SerializedName("quality_user")
    private int userType;
    /** Likes (点赞) */
    @SerializedName("likes_num")
    private int favor;
    /** Whether the viewer likes it */
    @SerializedName("likes_status")
    private boolean favorStatus;
    /**
     * favoriteNum has no setter, unlike favor, so it always keeps the answer's value.
     */
    @SerializedName("favorite_num")
    private int favoriteNum;
    @SerializedName("comment_num")
    private int commentNum;
    /** Chosen by a long press in the list (to delete it); not from the server. */
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public int getUserIdentify() {
        return userIdentify;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<PicListBean> getPicList() {
        return picList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getGif() {
        return gif;
    }

    public int getWidth() {
        return width;
    }

    /**
     * setWidth replaces the answer's width, so the width to height ratio read afterwards changes
     * with it.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getVideoDuration() {
        return videoDuration;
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

    public int getUserType() {
        return userType;
    }

    public int getFavor() {
        return favor;
    }

    /**
     * setFavor and setFavorStatus each change one field; nothing here keeps the count and the
     * status in step, so a caller must set both.
     */
    public void setFavor(int favor) {
        this.favor = favor;
    }

    public boolean isFavorStatus() {
        return favorStatus;
    }

    public void setFavorStatus(boolean favorStatus) {
        this.favorStatus = favorStatus;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A transient field is skipped by Java serialization and by Gson's default exclusions, so a
     * card that is read or copied again starts unselected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
