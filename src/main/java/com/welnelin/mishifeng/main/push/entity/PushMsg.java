/*
 * Gson model of a delivered push message, also made Parcelable so it can be passed whole to other
 * components, receipt included. Gson fills it through the empty constructor and the SerializedName
 * keys. The parcel constructor and writeToParcel must keep the same field order, with receipt
 * between data and imageUrl.
 */
package com.welnelin.mishifeng.main.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A push message as the push service delivers it (JSON): a notification with its link, or a
 * command.
 */
public class PushMsg implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("url")
    private String url;
    @SerializedName("data")
    private String data;
    @SerializedName("receipt")
    private Receipt receipt;
    /**
     * A picture shown as the notification's large icon; none when empty.
     */
    @SerializedName("image_url")
    private String imageUrl;

    public PushMsg() {
    }

    protected PushMsg(Parcel in) {
        type = in.readString();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        data = in.readString();
        // The nested receipt is read with its own class loader; it may come back null, since
        // writeParcelable accepts a null value.
        receipt = in.readParcelable(Receipt.class.getClassLoader());
        imageUrl = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter, so the title can be replaced after parsing; every other field stays as
     * delivered.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(data);
        // Written in the same slot the parcel constructor reads it from.
        dest.writeParcelable(receipt, flags);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };
}
