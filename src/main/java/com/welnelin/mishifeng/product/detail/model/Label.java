/*
 * Gson fills the icon link and the text, and there are no setters. The class is Serializable, so
 * labels can be put in an Intent or Bundle.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A short tip with an icon shown on a product, an order or the cashier ("免预约", "随时退").
 */
public class Label implements Serializable {
    @SerializedName("icon")
    private String icon;
    @SerializedName("text")
    private String text;

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
