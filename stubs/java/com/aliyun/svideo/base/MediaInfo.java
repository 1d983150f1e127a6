/*
 * Stand-in for the base module of the Aliyun short-video demo (com.aliyun.svideo.base), which no
 * registry serves: only the members the app calls. A picked picture or video: its file, its kind,
 * its size, and the span of it used (milliseconds).
 */
package com.aliyun.svideo.base;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    public String filePath;
    public String thumbnailPath;
    public String mimeType;
    public String title;
    /** The import project of this item alone (a file path). */
    public String projectUri;
    public long startTime;
    public int duration;
    public int id;
    public long addTime;
    public boolean isSquare;
    public int type;
    public int width;
    public int height;

    public MediaInfo() {
    }

    protected MediaInfo(Parcel in) {
        filePath = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        title = in.readString();
        projectUri = in.readString();
        startTime = in.readLong();
        duration = in.readInt();
        id = in.readInt();
        addTime = in.readLong();
        isSquare = in.readByte() != 0;
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeString(projectUri);
        dest.writeLong(startTime);
        dest.writeInt(duration);
        dest.writeInt(id);
        dest.writeLong(addTime);
        dest.writeByte((byte) (isSquare ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
