/*
 * Gson maps JSON keys to this discussion record through @SerializedName. Timestamps are stored
 * exactly as received, and the time getters multiply them by 1000, so a stored 1000 comes back as
 * 1000000, the millisecond value the adapters format.
 */
package com.welnelin.mishifeng.main.interaction.mode;

import com.google.gson.annotations.SerializedName;

public class DiscussMode {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("media_type")
    private int mediaType;
    @SerializedName("pic")
    private String pic;
    /**
     * The JSON "id" key is kept in discussId and exposed through getDiscussId.
     */
    @SerializedName("id")
    private int discussId;
    @SerializedName("comment_num")
    private int commentNum;
    @SerializedName("article_id")
    private int articleId;


    public int getArticleId() {
        return articleId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        // 1000L makes the multiplication run in long arithmetic.
        return endTime * 1000L;
    }

    public int getDiscussId() {
        return discussId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getPic() {
        return pic;
    }

    public long getStartTime() {
        return startTime*1000L;
    }

    public String getTitle() {
        return title;
    }
}
