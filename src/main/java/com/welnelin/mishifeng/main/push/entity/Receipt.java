/*
 * Gson model of a push message's campaign data, with public fields that are read directly. It is
 * also Parcelable so it can travel inside PushMsg. Writing and reading keep the same order: plan
 * id, audience id, strategy id, plan type, unit id.
 */
package com.welnelin.mishifeng.main.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The campaign a push message belongs to, reported with the click.
 */
public class Receipt implements Parcelable {
    @SerializedName("sf_plan_id")
    public String planId;
    /**
     * An int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("sf_audience_id")
    public int audienceId;
    @SerializedName("sf_plan_strategy_id")
    public String planStrategyId;
    @SerializedName("sf_plan_type")
    public String planType;
    @SerializedName("sf_strategy_unit_id")
    public String strategyUnitId;

    public Receipt() {
    }

    protected Receipt(Parcel in) {
        planId = in.readString();
        // Read with readInt to match the writeInt below; changing either one alone shifts every
        // later field.
        audienceId = in.readInt();
        planStrategyId = in.readString();
        planType = in.readString();
        strategyUnitId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(planId);
        dest.writeInt(audienceId);
        dest.writeString(planStrategyId);
        dest.writeString(planType);
        dest.writeString(strategyUnitId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
