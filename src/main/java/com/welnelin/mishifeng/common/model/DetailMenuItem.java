/*
 * Gson fills name and price from JSON. Parcelable lets an item, or a list of items, be written
 * into a Parcel and rebuilt on the other side through CREATOR. Both fields are public and may be
 * null, and a Parcel keeps a null string as null.
 */
package com.welnelin.mishifeng.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One dish of a DetailMenu. price is display text (no currency sign) and may be empty.
 */
public class DetailMenuItem implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public String price;

    /**
     * A public no-argument constructor, which Gson uses to create the object before it sets the
     * fields.
     */
    public DetailMenuItem() {
    }

    @Override
    public String toString() {
        return "DetailMenuItem{" +
                "name='" + name + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order: name, then price.
        dest.writeString(this.name);
        dest.writeString(this.price);
    }

    protected DetailMenuItem(Parcel in) {
        this.name = in.readString();
        this.price = in.readString();
    }

    /**
     * Android finds this field by its name, so it must stay public, static and called CREATOR.
     */
    public static final Parcelable.Creator<DetailMenuItem> CREATOR = new Parcelable.Creator<DetailMenuItem>() {
        @Override
        public DetailMenuItem createFromParcel(Parcel source) {
            return new DetailMenuItem(source);
        }

        @Override
        public DetailMenuItem[] newArray(int size) {
            return new DetailMenuItem[size];
        }
    };
}
