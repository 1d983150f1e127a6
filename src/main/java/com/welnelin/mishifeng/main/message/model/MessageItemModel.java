/*
 * Holds one message as parsed by Gson. @SerializedName maps the snake_case JSON keys to camel-case
 * fields, and keys without an annotation must match the field name exactly. Keys missing from the
 * JSON leave the Java defaults: null for strings, zero for numbers and false for the boolean.
 * Serializable lets an instance go through Java serialization as long as every field stays
 * serializable, which the strings and primitives here are. Of these fields, the list adapter reads
 * title, content, pic, link and publishAt.
 */
package com.welnelin.mishifeng.main.message.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageItemModel implements Serializable {

    /**
     * title : string
     * content : string
     * pic : string
     * type : 0
     * id : 0
     * publish_at : 0
     * link : string
     * sender_id : 0
     * receiver_id : 0
     * related_id : 0
     * sender_nickname : string
     * sender_avatar : string
     * sender_quality_user : 0
     * sender_level_id : 0
     * is_followed : true
     * sender_introduction : string
     */

    private String title;
    /**
     * The list adapter hides the content view when this is null or equals the main_empty_string
     * resource.
     */
    private String content;
    /**
     * Parsed with Uri.parse for display; null or the main_empty_string value hides the image and
     * narrows the row.
     */
    private String pic;
    private int type;
    private long id;
    /**
     * The list adapter multiplies this by 1000 as a long before formatting it as yyyy-MM-dd HH:mm.
     */
    @SerializedName("publish_at")
    private long publishAt;
    /**
     * Opened with JumpService.openScheme on row click, unless it is null or equals the
     * main_empty_string resource.
     */
    private String link;
    @SerializedName("sender_id")
    private long senderId;
    @SerializedName("receiver_id")
    private long receiverId;
    @SerializedName("related_id")
    private long relatedId;
    @SerializedName("sender_nickname")
    private String senderNickname;
    @SerializedName("sender_avatar")
    private String senderAvatar;
    @SerializedName("sender_quality_user")
    private int senderQualityUser;
    @SerializedName("sender_level_id")
    private int senderLevelId;
    /**
     * Gson fills this from is_followed by field reflection, not through isIsFollowed or
     * setIsFollowed.
     */
    @SerializedName("is_followed")
    private boolean isFollowed;
    @SerializedName("sender_introduction")
    private String senderIntroduction;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPublishAt() {
        return publishAt;
    }

    public void setPublishAt(long publishAt) {
        this.publishAt = publishAt;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(long relatedId) {
        this.relatedId = relatedId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getSenderQualityUser() {
        return senderQualityUser;
    }

    public void setSenderQualityUser(int senderQualityUser) {
        this.senderQualityUser = senderQualityUser;
    }

    public int getSenderLevelId() {
        return senderLevelId;
    }

    public void setSenderLevelId(int senderLevelId) {
        this.senderLevelId = senderLevelId;
    }

    public boolean isIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getSenderIntroduction() {
        return senderIntroduction;
    }

    public void setSenderIntroduction(String senderIntroduction) {
        this.senderIntroduction = senderIntroduction;
    }
}
