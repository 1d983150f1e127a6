/*
 * Reads the messages tab's answer into one object: four unread counts as plain ints, then a list
 * of Notice with one entry per kind. Each Notice carries frontType, the key that tells the kinds
 * apart, and MessageListMenuModel keeps the same key for its rows. Missing keys leave the counts
 * at 0 and the list null.
 */
package com.welnelin.mishifeng.main.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the messages tab shows: the unread count of each kind of interaction (likes and
 * favourites, comments, mentions, new fans) and, for each kind of notice, its latest one.
 */
public class MessageIndex {
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("at_count")
    private int atCount;
    @SerializedName("fans_count")
    private int fansCount;
    /**
     * notices is null, not empty, when its key is absent, so check it before iterating.
     */
    @SerializedName("notices")
    private List<Notice> notices;

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAtCount() {
        return atCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    /**
     * The latest notice of one kind (front_type, e.g. 6 for system notices), with who sent it, when
     * (seconds), and how many of that kind are unread.
     */
    public static class Notice {
        @SerializedName("front_type")
        private int frontType;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("sender_nickname")
        private String senderNickname;
        /**
         * Multiply by 1000 to get milliseconds. A missing key leaves 0, which formats as a time in
         * 1970, the case that a MessageListMenuModel row hides.
         */
        @SerializedName("publish_at")
        private long publishAt;
        /**
         * unreadCount is counted per notice kind, apart from the four top-level counts, which
         * cover the interaction kinds.
         */
        @SerializedName("unread_count")
        private int unreadCount;

        public int getFrontType() {
            return frontType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getSenderNickname() {
            return senderNickname;
        }

        public long getPublishAt() {
            return publishAt;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
