/*
 * A Serializable entry filled by Gson. The id is kept as a string, so choosing a channel compares
 * text such as "1" rather than numbers; name is display text and icon is a picture link.
 */
package com.welnelin.mishifeng.product.payment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A way to pay offered by the cashier: id "1" is WeChat Pay, "2" Alipay.
 */
public class PaymentChannel implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
