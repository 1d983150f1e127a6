/*
 * Holds a named group of DetailMenuItem entries that Gson can fill from JSON and Android can pass
 * in a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * name first and then the list. The shared CREATOR rebuilds instances on the receiving side.
 */
package com.welnelin.mishifeng.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DetailMenu implements Parcelable {
    @SerializedName("name")
    public String name;


    @SerializedName("items")
    public ArrayList<DetailMenuItem> items;

    public ArrayList<DetailMenuItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(ArrayList<DetailMenuItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "DetailMenu{" +
                "name='" + name + '\'' +
                ", items=" + items +
                '}';
    }


    /**
     * The empty constructor is the one Gson and plain code use; the protected one below is only
     * for Parcel reads.
     */
    public DetailMenu() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeTypedList pairs with createTypedArrayList(DetailMenuItem.CREATOR) below, so
        // DetailMenuItem must itself be Parcelable for the list to round-trip.
        dest.writeTypedList(this.items);
    }

    protected DetailMenu(Parcel in) {
        // The reads follow the exact write order; swapping them would read list bytes as the name.
        this.name = in.readString();
        this.items = in.createTypedArrayList(DetailMenuItem.CREATOR);
    }

    public static final Parcelable.Creator<DetailMenu> CREATOR = new Parcelable.Creator<DetailMenu>() {
        @Override
        public DetailMenu createFromParcel(Parcel source) {
            return new DetailMenu(source);
        }

        @Override
        public DetailMenu[] newArray(int size) {
            return new DetailMenu[size];
        }
    };
}
