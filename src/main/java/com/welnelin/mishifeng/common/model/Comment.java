/*
 * Gson-mapped comment on an article, carrying author and reply-target user info, like state, and a
 * nested page of sub-comments. SubCommentEntity holds a List of Comment, so replies use this same
 * class and can nest further, each level carrying its own paging numbers. articleUserId is the
 * only field without a SerializedName key and is set by callers through setArticleUserId.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {
    @SerializedName("article_id")
    private long articleId;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("content")
    private String content;
    @SerializedName("likes_num")
    private int likesNum; // 点赞数
    @SerializedName("created_at")
    private long createdAt;
    /**
     * An int flag kept exactly as the server sends it, not converted to a boolean.
     */
    @SerializedName("is_like_comment")
    private int isLikesComment; // 是否点赞
    @SerializedName("id")
    private long id;
    /**
     * status and is_display are separate raw ints; this class does not combine them into any
     * visibility decision.
     */
    @SerializedName("status")
    private int status; // 评论状态
    @SerializedName("is_display")
    private int isDisplay; // 显示状态
    /**
     * replyTo and replyPid are long ids that stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("reply_to")
    private long replyTo;
    @SerializedName("reply_pid")
    private long replyPid;
    /**
     * Parsed into its own ReplyUserinfoEntity object, separate from the userinfo object below.
     */
    @SerializedName("reply_userinfo")
    private ReplyUserinfoEntity replyUserinfo;
    @SerializedName("userinfo")
    private UserinfoEntity userinfo;
    /**
     * Recursive: its list holds Comment objects, and each of those may carry its own sub_comment.
     */
    @SerializedName("sub_comment")
    private SubCommentEntity subComment;

    /**
     * Without a SerializedName, Gson would map it under the key articleUserId if that key were
     * present.
     */
    private long articleUserId; //非接口数据

    /**
     * Getters and setters return and store values as they are, without copying the nested objects
     * or lists.
     */
    public long getArticleId() {
        return articleId;
    }

    public long getArticleUserId() {
        return articleUserId;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public int getIsDisplay() {
        return isDisplay;
    }

    public int getIsLikesComment() {
        return isLikesComment;
    }

    public int getLikesNum() {
        return likesNum;
    }

    public long getReplyPid() {
        return replyPid;
    }

    public long getReplyTo() {
        return replyTo;
    }

    public ReplyUserinfoEntity getReplyUserinfo() {
        return replyUserinfo;
    }

    public int getStatus() {
        return status;
    }

    public SubCommentEntity getSubComment() {
        return subComment;
    }

    public long getUserId() {
        return userId;
    }

    public UserinfoEntity getUserinfo() {
        return userinfo;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setArticleUserId(long articleUserId) {
        this.articleUserId = articleUserId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDisplay(int isDisplay) {
        this.isDisplay = isDisplay;
    }

    public void setIsLikesComment(int isLikesComment) {
        this.isLikesComment = isLikesComment;
    }

    public void setLikesNum(int likesNum) {
        this.likesNum = likesNum;
    }

    public void setReplyPid(long replyPid) {
        this.replyPid = replyPid;
    }

    public void setReplyTo(long replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyUserinfo(ReplyUserinfoEntity replyUserinfo) {
        this.replyUserinfo = replyUserinfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubComment(SubCommentEntity subComment) {
        this.subComment = subComment;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserinfo(UserinfoEntity userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Both nickname/avatar and user_nickname/user_avatar are read as independent keys, so either
     * pair may be null while the other is set.
     */
    public static class UserinfoEntity implements Serializable {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("level_id")
        private long levelId;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        /**
         * An int here but a long in ReplyUserinfoEntity, so the two classes are not
         * interchangeable for this field.
         */
        @SerializedName("quality_user")
        private int qualityUser; // 是否优质作者
        @SerializedName("user_nickname")
        private String userNickname;
        @SerializedName("user_avatar")
        private String userAvatar;

        public String getAvatar() {
            return avatar;
        }

        public long getLevelId() {
            return levelId;
        }

        public String getNickname() {
            return nickname;
        }

        public int getQualityUser() {
            return qualityUser;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLevelId(long levelId) {
            this.levelId = levelId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setQualityUser(int qualityUser) {
            this.qualityUser = qualityUser;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }
    }

    /**
     * Uses the same JSON keys as UserinfoEntity but is a separate type, with quality_user held as
     * a long.
     */
    public static class ReplyUserinfoEntity implements Serializable {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("level_id")
        private long levelId;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("quality_user")
        private long qualityUser; // 是否优质作者
        @SerializedName("user_nickname")
        private String userNickname;
        @SerializedName("user_avatar")
        private String userAvatar;

        public String getAvatar() {
            return avatar;
        }

        public long getLevelId() {
            return levelId;
        }

        public String getNickname() {
            return nickname;
        }

        public long getQualityUser() {
            return qualityUser;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLevelId(long levelId) {
            this.levelId = levelId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setQualityUser(long qualityUser) {
            this.qualityUser = qualityUser;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }
    }

    /**
     * Paging wrapper: totalCnt, totalPage and pageLimit are separate numbers from the server, not
     * derived from list, so list.size() may differ from totalCnt.
     */
    public static class SubCommentEntity implements Serializable {
        @SerializedName("total_cnt")
        private int totalCnt; // 子评论总数
        @SerializedName("total_page")
        private int totalPage; // 总页数
        /**
         * Example: 23 sub-comments with a pageLimit of 10 would span 3 pages, but totalPage is
         * read as sent and never recomputed here.
         */
        @SerializedName("page_limit")
        private int pageLimit; // 单页数据限制
        /**
         * Elements are full Comment objects, so Java serialization of a comment walks its whole
         * reply tree.
         */
        @SerializedName("list")
        private List<Comment> list;

        public List<Comment> getList() {
            return list;
        }

        public int getPageLimit() {
            return pageLimit;
        }

        public int getTotalCnt() {
            return totalCnt;
        }

        public int getTotalPage() {
            return totalPage;
        }

        /**
         * Replaces only the list reference; the totals are not updated to match.
         */
        public void setList(List<Comment> list) {
            this.list = list;
        }

        public void setPageLimit(int pageLimit) {
            this.pageLimit = pageLimit;
        }

        public void setTotalCnt(int totalCnt) {
            this.totalCnt = totalCnt;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }

}
