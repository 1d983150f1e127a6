/*
 * Holds a clickable image entry: id, target link, title, size, picture, an optional Countdown and
 * ImageInfo, a login flag and a user-identify code. Gson fills it from JSON, and the Parcelable
 * methods copy a subset of it between Android components. Only id, link, title, width, height,
 * pic, userIdentify and the login flag are parceled. After a parcel round trip, countdown and
 * image are null on the receiving side.
 */
package com.welnelin.mishifeng.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageLink implements Parcelable {
    private String id;
    private String link;
    @SerializedName("title")
    private String title;
    /**
     * width, height and pic are public as well as exposed through accessors, so callers may touch
     * them either way.
     */
    public int width;
    public int height;
    public String pic;
    private Countdown countdown;
    /**
     * 跳link 是否需要登录
     */
    @SerializedName("is_need_login")
    private boolean isNeedLogin;
    private ImageInfo image;
    @SerializedName("ad_need_user_identify")
    private int userIdentify = -1;

    public Countdown getCountdown() {
        return countdown;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public ImageInfo getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getUserIdentify() {
        return userIdentify;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * setId, setImage and setLink return this for chaining, while the other setters return void.
     */
    public ImageLink setId(String id) {
        this.id = id;
        return this;
    }

    public ImageLink setImage(ImageInfo image) {
        this.image = image;
        return this;
    }

    public ImageLink setLink(String link) {
        this.link = link;
        return this;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserIdentify(int userIdentify) {
        this.userIdentify = userIdentify;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ImageLink(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.pic);
        dest.writeInt(this.userIdentify);
        // Parcel has no boolean write here, so the flag travels as a byte: 1 for true and 0 for
        // false.
        dest.writeByte(this.isNeedLogin ? (byte) 1 : (byte) 0);
    }

    /**
     * Fields are read back in exactly the order writeToParcel wrote them; any change to one method
     * must be mirrored in the other.
     */
    protected ImageLink(Parcel in) {
        this.id = in.readString();
        this.link = in.readString();
        this.title = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.pic = in.readString();
        this.userIdentify = in.readInt();
        this.isNeedLogin = in.readByte() != 0;
    }

    public static final Creator<ImageLink> CREATOR = new Creator<ImageLink>() {
        @Override
        public ImageLink createFromParcel(Parcel source) {
            return new ImageLink(source);
        }

        @Override
        public ImageLink[] newArray(int size) {
            return new ImageLink[size];
        }
    };
}
