/*
 * Reads one page of comments and their authors' profiles as two parts. Each CommentItemBean holds
 * only a user id and a text, and a reader finds its author by looking that id up in userinfos.
 * Gson turns the JSON object's string keys into Long keys for the map.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The comments of an article as the article detail shows them: the comment list and, once per
 * author, the authors' profiles keyed by user id.
 */
public class Comment implements Serializable {
    @SerializedName("list")
    private List<CommentItemBean> list;
    /**
     * A comment whose user id has no entry gets null from the map's get, so a lookup must allow
     * for a missing profile.
     */
    @SerializedName("userinfos")
    private Map<Long, UserInfo> userinfos;

    public List<CommentItemBean> getList() {
        return list;
    }

    public Map<Long, UserInfo> getUserinfos() {
        return userinfos;
    }

    /**
     * One comment; its author's profile is in the list's userinfos. Also the answer to creating a
     * comment.
     */
    public static class CommentItemBean implements Serializable {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("content")
        private String content;

        public long getUserId() {
            return userId;
        }

        public String getContent() {
            return content;
        }
    }
}
