/*
 * Holds the server's reply after a comment is posted, filled by Gson from JSON and read or changed
 * through plain getters and setters; it implements Serializable, so an instance can also go
 * through Java serialization.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubmitCommentResponse implements Serializable {
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("reply_to")
    private String replyTo;
    private String nickname;
    private String content;
    /**
     * status and honey are ints, so a missing JSON key leaves them at 0 rather than null.
     */
    private int status;
    private String avatar;
    /**
     * The JSON key is reply_pid, not reply_id, so changing this annotation changes which value is
     * read into replyId.
     */
    @SerializedName("reply_pid")
    private String replyId;
    private int honey;
    @SerializedName("article_user_id")
    private String articleUserId;
    @SerializedName("article_id")
    private String articleId;
    /**
     * comment_num is kept as a String rather than a number, so callers must parse it before doing
     * arithmetic with it.
     */
    @SerializedName("comment_num")
    private String commentNum;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getReplyId() {
        return replyId;
    }

    public int getHoney() {
        return honey;
    }

    public String getArticleUserId() {
        return articleUserId;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setHoney(int honey) {
        this.honey = honey;
    }

    public void setArticleUserId(String articleUserId) {
        this.articleUserId = articleUserId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

}
