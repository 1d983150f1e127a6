/*
 * A mutable media record that travels between screens as a Parcelable. The public constructor
 * takes the media store columns, and setters later record the grid position, the preview framing,
 * the file size and the cut file. Writing to and reading from a Parcel list the fields in one
 * fixed order that both sides must keep. Equality and hashing use the path alone, so sets and
 * lists find a photo by its file.
 */
package com.welnelin.mishifeng.publish.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A picture or video of the device's media store as the album grid lists it, with the framing
 * the user gave it in the square preview (scale and center, in the picture's pixels) and the file
 * of the cut picture once it is saved. Two photos are the same media when their paths are.
 */
public class Photo implements Parcelable {
    private String path;
    private String bucketId;
    private int width;
    private int height;
    /** MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1) or MEDIA_TYPE_VIDEO (3). */
    private int mediaType;
    /** Milliseconds; 0 for pictures. */
    private int duration;
    private int id;
    private String title;
    /** Seconds since the epoch, as MediaStore's date_added. */
    private long addTime;
    private String mimeType;
    /** The row of the grid's cursor. */
    private int position;
    private boolean moveAndScale;
    private float scale;
    private float centerX;
    private float centerY;
    private long size;
    private String cutPath;

    /**
     * Grid position, framing, size and cutPath are not taken here. They start at 0, false or null
     * until their setters run.
     */
    public Photo(String path, String bucketId, int width, int height, int mediaType, int duration, int id,
                 String title, long addTime, String mimeType) {
        this.path = path;
        this.bucketId = bucketId;
        this.width = width;
        this.height = height;
        this.mediaType = mediaType;
        this.duration = duration;
        this.id = id;
        this.title = title;
        this.addTime = addTime;
        this.mimeType = mimeType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same place in both methods, or every later value is read from the wrong bytes.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        bucketId = in.readString();
        width = in.readInt();
        height = in.readInt();
        mediaType = in.readInt();
        duration = in.readInt();
        id = in.readInt();
        title = in.readString();
        addTime = in.readLong();
        mimeType = in.readString();
        position = in.readInt();
        // A boolean travels as one byte, and any non-zero byte reads as true.
        moveAndScale = in.readByte() != 0;
        scale = in.readFloat();
        centerX = in.readFloat();
        centerY = in.readFloat();
        size = in.readLong();
        cutPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(bucketId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(mediaType);
        dest.writeInt(duration);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(addTime);
        dest.writeString(mimeType);
        dest.writeInt(position);
        // Writes 1 for true and 0 for false, which matches the read in the Parcel constructor.
        dest.writeByte((byte) (moveAndScale ? 1 : 0));
        dest.writeFloat(scale);
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeLong(size);
        dest.writeString(cutPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Parcelable requires this so Android can rebuild photos from a Parcel, one at a time or as an
     * array.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isMoveAndScale() {
        return moveAndScale;
    }

    public void setMoveAndScale(boolean moveAndScale) {
        this.moveAndScale = moveAndScale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * Returns a new PointF on every call, so changing the returned point does not move the stored
     * center. Write a new center back with setCenterX and setCenterY.
     */
    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    /**
     * Only path counts. Two photos of the same file are equal even when their framing or cut file
     * differ, and two photos with null paths are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Photo && Objects.equals(path, ((Photo) o).path);
    }

    /**
     * Hashes only path, which keeps it consistent with equals; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
