/*
 * Carries the data for showing how an order is redeemed: the order ID, a redeem number, a QR code
 * picture string and an rnShow flag, read from JSON by Gson. It is Parcelable so it can be passed
 * between Android components, with fields written and read in the same fixed order.
 */
package com.welnelin.mishifeng.product.free.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedeemNumberModel implements Parcelable {

    @SerializedName("order_id")
    public String orderId;
    @SerializedName("redeem_number")
    public String redeemNumber;
    @SerializedName("qr_code_pic")
    public String qrCodePic;
    @SerializedName("rn_show")
    public boolean rnShow;

    protected RedeemNumberModel(Parcel in) {
        orderId = in.readString();
        redeemNumber = in.readString();
        qrCodePic = in.readString();
        // Parcel here has no boolean read or write, so the flag is written as byte 1 or 0 and any
        // nonzero byte reads back as true.
        rnShow = in.readByte() != 0;
    }

    public static final Creator<RedeemNumberModel> CREATOR = new Creator<RedeemNumberModel>() {
        @Override
        public RedeemNumberModel createFromParcel(Parcel in) {
            return new RedeemNumberModel(in);
        }

        @Override
        public RedeemNumberModel[] newArray(int size) {
            return new RedeemNumberModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(redeemNumber);
        dest.writeString(qrCodePic);
        dest.writeByte((byte) (rnShow ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
