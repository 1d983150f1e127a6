/*
 * Immutable record of a push SDK command result that travels between components as a Parcelable.
 * Its fields are written and read in one fixed order: type, code, data, extra, extraTwo. Both
 * sides must keep that order, or values land in the wrong field.
 */
package com.welnelin.mishifeng.main.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a push SDK command, broadcast to the push receiver: which command (type, e.g. 2021
 * for the client id), its result code (200 done, 400 to be tried again), its data (the client id)
 * and two extras.
 */
public class PushCommand implements Parcelable {
    private final int type;
    private final int code;
    private final String data;
    private final String extra;
    private final String extraTwo;

    public PushCommand(int type, int code, String data, String extra, String extraTwo) {
        this.type = type;
        this.code = code;
        this.data = data;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

    /**
     * Used only by CREATOR; it reads back exactly what writeToParcel wrote.
     */
    protected PushCommand(Parcel in) {
        type = in.readInt();
        code = in.readInt();
        data = in.readString();
        extra = in.readString();
        extraTwo = in.readString();
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(code);
        dest.writeString(data);
        dest.writeString(extra);
        dest.writeString(extraTwo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a PushCommand from a parcel.
     */
    public static final Creator<PushCommand> CREATOR = new Creator<PushCommand>() {
        @Override
        public PushCommand createFromParcel(Parcel in) {
            return new PushCommand(in);
        }

        @Override
        public PushCommand[] newArray(int size) {
            return new PushCommand[size];
        }
    };

    @Override
    public String toString() {
        // Only type, code and data are printed; the two extras are left out.
        return "PushCommand{type=" + type + ", code=" + code + ", data='" + data + "'}";
    }
}
