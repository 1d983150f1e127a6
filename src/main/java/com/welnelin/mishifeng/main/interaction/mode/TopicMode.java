/*
 * Gson maps JSON keys to this topic record through @SerializedName, and it implements
 * Serializable. The time getters return the stored value times 1000, while setStartTime and
 * setEndTime store their int argument unscaled. So setStartTime(5) followed by getStartTime()
 * returns 5000, and setters must be given the same unit as the JSON fields.
 */
package com.welnelin.mishifeng.main.interaction.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicMode implements Serializable {

    @SerializedName("article_num")
    private int articleNum;
    @SerializedName("description")
    private String description;
    @SerializedName("end_time")
    private long endTime;
    /**
     * The JSON "id" key is exposed through getId and setId; the topic adapter uses it to build the
     * detail route.
     */
    @SerializedName("id")
    private int topicId;
    @SerializedName("pic")
    private String pic;
    @SerializedName("pic_width")
    private int picWidth;
    @SerializedName("pic_height")
    private int picHeight;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("title")
    private String title;


    public int getArticleNum() {
        return articleNum;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        // Long arithmetic keeps a large stored value from overflowing during the scaling.
        return endTime * 1000L;
    }

    public int getId() {
        return topicId;
    }

    public String getPic() {
        return pic;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public long getStartTime() {
        return startTime * 1000L;
    }

    public String getTitle() {
        return title;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The int argument widens into the long field and is stored without scaling.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setId(int topicId) {
        this.topicId = topicId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    /**
     * Like setEndTime, this stores the raw value, and getStartTime scales it when read.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
