/*
 * Describes a tag returned by the server, filled by Gson from snake_case JSON and passed between
 * Android components as a Parcelable. Only id, name and unknown go through the Parcel, written and
 * read in the same order; the other fields come back at their Java defaults after unparceling.
 * Equality and hashing depend on name alone.
 */
package com.welnelin.mishifeng.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tags implements Parcelable, Serializable {
    private int id;
    @SerializedName("created_at")
    private int createdAt;
    @SerializedName("updated_at")
    private int updatedAt;
    private String name;
    private int weight;
    private int status;
    private String remark;
    private int width;
    private int height;
    private String icon;
    @SerializedName("is_hot")
    private int isHot;
    @SerializedName("act_start_time")
    private int actStartTime;
    @SerializedName("act_end_time")
    private int actEndTime;
    @SerializedName("act_status")
    private int actStatus;
    /**
     * Starts as an empty string, but setUnknown can store null; getUnknown hides that by returning
     * an empty string instead.
     */
    private String unknown = "";

    public Tags() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, name, unknown); changing
     * one side without the other shifts every later value.
     */
    protected Tags(Parcel in) {
        id = in.readInt();
        name = in.readString();
        unknown = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel, so it
     * has to stay public and static.
     */
    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a Tags even with the same
        // name; two tags whose names are both null are equal.
        if (obj == null || obj.getClass() != Tags.class) {
            return false;
        }
        Tags tags = (Tags) obj;
        return name != null ? name.equals(tags.name) : tags.name == null;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals because both use name only, so tags with equal names but
        // different ids count as one key in a HashSet.
        return name != null ? name.hashCode() : 0;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public int getWeight() {
        return weight;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getActStartTime() {
        return actStartTime;
    }

    public int getActEndTime() {
        return actEndTime;
    }

    public int getActStatus() {
        return actStatus;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setActStartTime(int actStartTime) {
        this.actStartTime = actStartTime;
    }

    public void setActEndTime(int actEndTime) {
        this.actEndTime = actEndTime;
    }

    public void setActStatus(int actStatus) {
        this.actStatus = actStatus;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never returns null, so callers can use the value without a null check.
     */
    public String getUnknown() {
        return unknown == null ? "" : unknown;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; a tag with a null name writes a null string, which the reading constructor
     * gets back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(unknown);
    }

}
