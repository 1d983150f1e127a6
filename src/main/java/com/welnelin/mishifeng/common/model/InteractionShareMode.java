/*
 * Holds the share settings for a piece of content, filled by Gson from snake_case JSON keys.
 * makeShareBean turns it into the ShareBean used by the share module. It also holds a mini-program
 * switch with its user name and page path, title, description, link, picture, an optional
 * WeixinBean, and a list of allowed channels. Android can pass it through a Parcel, but only the
 * scalar fields and the channel list are parceled. The weixin object is not written, so it is null
 * after a round trip.
 */
package com.welnelin.mishifeng.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnelin.share.ShareBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InteractionShareMode implements Parcelable {
    @SerializedName("is_mini")
    private boolean isMini;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("page_path")
    private String pagePath;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("link")
    private String link;
    @SerializedName("pic")
    private String pic;
    @SerializedName("weixin")
    private WeixinBean weixin;
    @SerializedName("onlySelectChannel")
    private List<String> onlySelectChannel;

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns a fresh empty list when the field is null, so callers can iterate without a null
     * check. Items added to that fresh list are not stored back in the field.
     */
    public List<String> getOnlySelectChannel() {
        return onlySelectChannel == null ? new ArrayList<String>() : onlySelectChannel;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public WeixinBean getWeixin() {
        return weixin;
    }

    public boolean isIsMini() {
        return isMini;
    }

    /**
     * Copies each field into a new ShareBean through the getters, so onlySelectChannel is never
     * null in the result. A nested ShareBean is built only when weixin is present. It takes the
     * mini title through ShareBean's one-argument constructor and then gets the mini picture as
     * its imgUrl. Otherwise shareBean.weixin keeps whatever ShareBean sets by default.
     */
    public ShareBean makeShareBean() {
        ShareBean shareBean = new ShareBean();
        shareBean.title = getTitle();
        shareBean.desc = getDesc();
        shareBean.link = getLink();
        shareBean.imgUrl = getPic();
        shareBean.isMini = isIsMini();
        shareBean.pagePath = getPagePath();
        shareBean.userName = getUserName();
        shareBean.onlySelectChannel = getOnlySelectChannel();
        if (getWeixin() != null) {
            shareBean.weixin = new ShareBean(getWeixin().getTitleMini());
            shareBean.weixin.imgUrl = getWeixin().getPicMini();
        }

        return shareBean;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsMini(boolean isMini) {
        this.isMini = isMini;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOnlySelectChannel(List<String> onlySelectChannel) {
        this.onlySelectChannel = onlySelectChannel;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWeixin(WeixinBean weixin) {
        this.weixin = weixin;
    }

    /**
     * Holds the mini-program title and picture from the pic_mini and title_mini keys. It is
     * neither Parcelable nor Serializable, and it is filled only through Gson or its setters.
     */
    public static class WeixinBean {
        @SerializedName("pic_mini")
        private String picMini;
        @SerializedName("title_mini")
        private String titleMini;

        public String getPicMini() {
            return picMini;
        }

        public String getTitleMini() {
            return titleMini;
        }

        public void setPicMini(String picMini) {
            this.picMini = picMini;
        }

        public void setTitleMini(String titleMini) {
            this.titleMini = titleMini;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 or 0, and is decoded with != 0 in the Parcel
        // constructor.
        dest.writeByte(this.isMini ? (byte) 1 : (byte) 0);
        dest.writeString(this.userName);
        dest.writeString(this.pagePath);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.link);
        dest.writeString(this.pic);
        // writeStringList pairs with createStringArrayList in the constructor below; the read
        // order must match this write order.
        dest.writeStringList(this.onlySelectChannel);
    }

    protected InteractionShareMode(Parcel in) {
        this.isMini = in.readByte() != 0;
        this.userName = in.readString();
        this.pagePath = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.link = in.readString();
        this.pic = in.readString();
        this.onlySelectChannel = in.createStringArrayList();
    }

    public static final Creator<InteractionShareMode> CREATOR = new Creator<InteractionShareMode>() {
        @Override
        public InteractionShareMode createFromParcel(Parcel source) {
            return new InteractionShareMode(source);
        }

        @Override
        public InteractionShareMode[] newArray(int size) {
            return new InteractionShareMode[size];
        }
    };
}
