/*
 * Describes one popup as parsed from JSON, with each @SerializedName binding a snake_case key to a
 * field. The position field has no annotation, so Gson reads and writes it under its own field
 * name. The class is Serializable, so it and its subclasses can travel inside an Android Bundle or
 * Intent. All fields are plain get/set pairs, and no getter checks or converts a value.
 */
package com.welnelin.mishifeng.popup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PopupBaseModel implements Serializable {

    /**
     * Known string values for popup kinds. Nothing in this class compares type or bizType against
     * them, so any string is accepted.
     */
    public static final String TYPE_COUPON_MK_ACTIVITY = "mk-coupon-activity";
    public static final String TYPE_COUPON_REMIND = "userCouponRemind";


    @SerializedName("biz_id")
    private String bizId;
    @SerializedName("biz_type")
    private String bizType;
    @SerializedName("confirm_btn_text")
    private String confirmButtonText;
    /**
     * Width and height are ints, so a JSON object without these keys leaves them at 0 rather than
     * null.
     */
    @SerializedName("height")
    private int height;
    @SerializedName("link")
    private String link;
    @SerializedName("pic")
    private String pic;
    @SerializedName("tips")
    private String tips;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    /**
     * Version code is kept as a String, exactly as it appears in the JSON, and is not parsed into
     * a number.
     */
    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("width")
    private int width;
    /**
     * Position is also filled by setPosition. When it is absent from the JSON it stays 0.
     */
    private int position;


    public String getBizId() {
        return bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    public int getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }

    public String getPic() {
        return pic;
    }

    public int getPosition() {
        return position;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public int getWidth() {
        return width;
    }


    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setWidth(int width) {
        this.width = width;
    }


}
